/*
 * Lays out suggested questions as a vertical column of tappable chips, with an optional heading
 * above them. Bottom padding of bottomBarHeight keeps the last chip clear of the input bar. Each
 * chip's click passes that chip's own text to onClick.
 */
package app.assistant3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalAppTypography

/**
 * The suggested questions under an empty chat, over [bottomBarHeight] of space for the input bar;
 * an optional [title] heads them. A tapped suggestion goes to [onClick].
 */
@Composable
fun showChatBlocks(suggestions: List<String>, bottomBarHeight: Dp, title: String?, onClick: (String) -> Unit) {
    val colors = LocalAppColors.current
    val typography = LocalAppTypography.current
    // The 8 dp spacing applies between the heading and the first chip as well as between chips.
    Column(Modifier.padding(bottom = bottomBarHeight), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (title != null) Text(title, style = typography.titleSmall)
        // An empty list with no title leaves only the padded, empty column.
        for (suggestion in suggestions) {
            // The background and click handler come before the inner padding, so the whole rounded
            // chip, padding included, is coloured and tappable.
            Text(
                suggestion,
                modifier = Modifier.background(colors.chipBackground, RoundedCornerShape(16.dp))
                    .clickable { onClick(suggestion) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                style = typography.chip,
            )
        }
    }
}
