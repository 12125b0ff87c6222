/*
 * Draws one full-width menu row whose whole area reacts to taps, with the title filling the free
 * width and a chevron at the end.
 */
package components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import app.theme.LocalAppColors

/** One tappable line of a menu: the title and a chevron. */
@Composable
fun ProfileMenuItem(
    title: String,
    modifier: Modifier,
    textStyle: TextStyle,
    minHeight: Dp,
    onClick: () -> Unit,
) {
    // Order matters: clickable comes before the caller's modifier, so any padding the caller adds
    // stays inside the touch area. heightIn comes after it, so minHeight applies inside that
    // padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .then(modifier)
            .heightIn(min = minHeight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all leftover width, which pushes the chevron to the end of
        // the row.
        Text(title, modifier = Modifier.weight(1f), style = textStyle)
        // No content description: the chevron is decorative, and the row's title and Button role
        // describe it.
        Icon(
            Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null,
            tint = LocalAppColors.current.textSecondary,
        )
    }
}
