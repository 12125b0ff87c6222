/*
 * Composable function object that re-runs BackHandler for kind 0 or PredictiveBackHandler for any
 * other kind. It passes the stored enabled flag and casts content to the lambda type each handler
 * expects.
 */
package app.ui3

import androidx.activity.BackEventCompat
import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.runtime.Composer
import app.core.composeWith
import kotlinx.coroutines.flow.Flow

class ContentRenderer(
    val enabled: Boolean,
    val content: Function<*>,
    val changed: Int,
    val kind: Int,
) : (Composer, Int) -> Unit {
    // Re-invokes the composable with the recorded changed flags.
    override fun invoke(composer: Composer, flags: Int) {
        when (kind) {
            // changed or 1 forces the lowest bit on, whatever the flags argument holds.
            0 -> composeWith(composer, changed or 1) {
                BackHandler(
                    enabled,
                    content as () -> Unit,
                )
            }

            else -> composeWith(composer, changed or 1) {
                PredictiveBackHandler(
                    enabled,
                    content as suspend (Flow<BackEventCompat>) -> Unit,
                )
            }
        }
    }
}
