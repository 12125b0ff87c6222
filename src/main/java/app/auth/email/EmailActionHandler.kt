/*
 * Adapts a no-argument callback into a one-argument function whose result depends on handlerCase.
 * Cases 0, 1, 4, 5 and 8 run the callback and return Unit. Cases 2 and 3 return its result as an
 * Offset, case 7 as a Float, and any other case returns it unchanged. Only case 6 reads the
 * argument, writing the result into it as progress.
 */
package app.auth.email

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo

class EmailActionHandler(
    val handlerCase: Int,
    val callback: () -> Any?,
) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        return when (this.handlerCase) {
            0 -> {
                callback.invoke()
                Unit
            }

            1 -> {
                callback.invoke()
                Unit
            }

            2 -> {
                callback.invoke() as Offset
            }

            3 -> {
                callback.invoke() as Offset
            }

            4 -> {
                callback.invoke()
                Unit
            }

            5 -> {
                callback.invoke()
                Unit
            }

            6 -> {
                // Case 6 needs p to be a SemanticsPropertyReceiver; anything else makes this cast
                // throw.
                val scope = p as SemanticsPropertyReceiver
                // A NaN progress value is reported as zero
                val current = (callback.invoke() as Number).toFloat().takeUnless { it.isNaN() } ?: 0f
                scope.progressBarRangeInfo = ProgressBarRangeInfo(current, 0f..1f)
                Unit
            }

            7 -> {
                (callback.invoke() as Number).toFloat()
            }

            8 -> {
                callback.invoke()
                Unit
            }

            else -> {
                callback.invoke()
            }
        }
    }
}
