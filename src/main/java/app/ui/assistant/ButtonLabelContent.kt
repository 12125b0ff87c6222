package app.ui.assistant

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.LocalAppColors
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import com.vffin.browsershell.R

/** Content slots that show a captured label: plain button texts, the fallback of a
 *  subcomposed image and the assistant's stop button; [kind] selects the slot. */
internal class ButtonLabelContent(val label: String?, val kind: Int) : @Composable (Any?) -> Unit {
    /**
     * Slots 0, 1, 3 and the stop button need a non-null label and throw on null; only slot 2
     * tolerates a missing one.
     */
    @Composable
    override fun invoke(scope: Any?) {
        when (kind) {
            0 -> Text(label!!)
            1 -> Text(label!!)
            2 -> {
                // Slot 2 must be invoked from a subcomposed image, so the cast throws for any
                // other scope.
                val imageScope = scope as SubcomposeAsyncImageScope
                // Every state other than Success, including Loading, Error and Empty, falls back
                // to the label.
                if (imageScope.painter.state is AsyncImagePainter.State.Success) {
                    imageScope.SubcomposeAsyncImageContent()
                } else {
                    // Until the image has loaded, the label is shown centred in its place.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // A null label leaves the centred box empty rather than failing.
                        if (label != null) Text(label, color = LocalAppColors.current.placeholderText)
                    }
                }
            }
            // Any kind above 3 is treated as the stop button.
            3 -> Text(label!!)
            else -> Text(stringResource(if (label!!.isBlank()) R.string.assistant_stop
            else R.string.assistant_stop_and_correct))
        }
    }
}
