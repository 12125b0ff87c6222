/*
 * Shows a dismissible error strip. The message, in the theme's error colour, fills the space to
 * the left of a close button that calls onDismiss.
 */
package app.ui.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalTextStyles

/** An error message on a light red strip with a close button. */
@Composable
fun errorBanner(message: String, onDismiss: () -> Unit) {
    // The outer 16dp padding comes before the background, so it stays outside the tinted shape.
    // The later 12dp start padding insets the text inside that shape.
    Row(
        Modifier.fillMaxWidth().padding(16.dp).background(LocalAppColors.current.errorLight, RoundedCornerShape(12.dp))
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets a long message wrap instead of pushing the close button off the row.
        Text(message, Modifier.weight(1f), color = LocalAppColors.current.error, style = LocalTextStyles.current.bodySmall)
        IconButton(onClick = onDismiss) {
            Icon(Icons.Outlined.Close, contentDescription = null, tint = LocalAppColors.current.error)
        }
    }
}
