/*
 * Renders one bookmark as a row: a round badge holding the shop logo for its URL, the title and
 * the host name, and a remove button while delete mode is on. The deleteModeActive flag switches
 * the row between two states. In the normal state the row handles taps through onClick. In delete
 * mode the row's press handler gets enabled = false and the remove button, which calls onRemove,
 * is shown instead.
 */
package app.bookmarks2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.browser3.Bookmark
import app.modifier.pressFadeClickable
import app.shop.drawShopLogo
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import java.net.URI

@Composable
fun BookmarkItem(
    bookmark: Bookmark,
    deleteModeActive: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onRemove: () -> Unit
) {
    val domain = runCatching { URI(bookmark.url).host }.getOrNull() ?: bookmark.url
    Row(
        modifier = modifier
            .fillMaxWidth()
            .pressFadeClickable(enabled = !deleteModeActive, onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 44dp circle uses the surface colour and centres drawShopLogo, which draws at its own
        // default 24dp size.
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(LocalAppColors.current.surface, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            drawShopLogo(bookmark.url)
        }
        // weight(1f) gives the text column only the width left after the badge and the optional
        // button. Long titles are truncated rather than pushing the button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = bookmark.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = LocalAppTypography.current.textStyle17
            )
            // No overflow is set here, so a long host is cut at the edge without an ellipsis.
            Text(
                text = domain,
                maxLines = 1,
                style = LocalAppTypography.current.textStyle20,
                color = LocalAppColors.current.textSecondary
            )
        }
        // The button is composed only in delete mode, so onRemove cannot be triggered otherwise.
        if (deleteModeActive) {
            IconButton(
                content = { drawRemoveIcon() },
                onClick = onRemove
            )
        }
    }
}

@Composable
private fun drawRemoveIcon() {
    // A 36dp white ring with a 16dp close glyph. The null contentDescription leaves the icon
    // without a spoken label.
    Box(
        modifier = Modifier
            .size(36.dp)
            .border(2.dp, Color.White, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }
}
