/*
 * Shows a single row with a back-arrow icon button that calls onBack, then the title in the
 * theme's title style and primary text colour. The padding around the row defaults to 12dp on
 * every side.
 */
package app.ui.common

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalTextStyles

/** A card's title row with a back arrow. */
@Composable
fun cardLabel(title: String, onBack: () -> Unit, contentPadding: PaddingValues = PaddingValues(12.dp)) {
    // Padding comes after fillMaxWidth, so the row spans the full width and the padding insets its
    // content. CenterVertically lines the title up with the middle of the icon button.
    Row(Modifier.fillMaxWidth().padding(contentPadding), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            // With contentDescription null, accessibility services get no label from this arrow.
            Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null, tint = LocalAppColors.current.icon)
        }
        Text(title, style = LocalTextStyles.current.title, color = LocalAppColors.current.textPrimary)
    }
}
