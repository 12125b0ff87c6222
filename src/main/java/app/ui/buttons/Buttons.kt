/*
 * Draws a full-width, 52dp-tall button with 12dp rounded corners and a label in the theme's button
 * text style. The colours default to the theme's accent and onAccent, and a call can override
 * them, for example with transparent ones for a text-only look.
 */
package app.ui.buttons

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalTextStyles

/** A full-width action button; pass transparent colours for a text-only one. */
@Composable
fun actionButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = LocalAppColors.current.accent,
    contentColor: Color = LocalAppColors.current.onAccent,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first, so padding it sets lies outside the full width and the
    // fixed 52dp height added after it.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor),
    ) {
        // No colour is passed, so the label takes the button's contentColor, unless buttonLabel
        // sets a colour of its own.
        Text(text, style = LocalTextStyles.current.buttonLabel)
    }
}
