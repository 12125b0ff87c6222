package app.browser.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.theme.LocalAppColors
import app.theme.LocalTextStyles

// Decoration around a text field: shows [text] as a placeholder while [label] is empty.
// Variant 0 uses the regular color and style, any other variant a dimmed single-line hint.
class ToolbarTitleSlot(
    private val label: String,
    private val text: String,
    private val variant: Int,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        Box {
            // The placeholder shows only while the label is empty; any non-empty label hides it.
            if (label.isEmpty()) {
                if (variant == 0) {
                    Text(
                        text = text,
                        color = LocalAppColors.current.textSecondary,
                        style = LocalTextStyles.current.textStyle28,
                    )
                } else {
                    // Non-zero variants keep the same palette at half alpha and clip to one line.
                    Text(
                        text = text,
                        color = LocalAppColors.current.textSecondary.copy(alpha = 0.5f),
                        maxLines = 1,
                        style = LocalTextStyles.current.hintTextStyle,
                    )
                }
            }
            // The field is drawn after the placeholder so it sits on top of it inside the Box.
            inner()
        }
    }
}
