package app.assistant4

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.assistant.widgets.formatPrice
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import assistant.MentionedProducts

/**
 * The products an answer links to, under the answer; a tapped one hands its url to [onProduct]. The
 * ones left out are counted at the end.
 */
@Composable
fun LinkPreview(preview: MentionedProducts, modifier: Modifier, onProduct: (String) -> Unit) {
    if (preview.visible.isEmpty()) return
    val colors = LocalAppColors.current
    val typography = LocalAppTypography.current
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (product in preview.visible) {
            val url = product.url
            Column(
                Modifier.fillMaxWidth().background(colors.surface, RoundedCornerShape(12.dp))
                    .clickable(enabled = url != null) { url?.let(onProduct) }
                    .padding(10.dp),
            ) {
                Text(product.name, style = typography.bodyMedium, maxLines = 2)
                product.price?.toBigDecimalOrNull()?.let {
                    Text(formatPrice(it), color = colors.textSecondary, style = typography.caption)
                }
            }
        }
        if (preview.overflow > 0) {
            Text("+${preview.overflow}", color = colors.textSecondary, style = typography.caption)
        }
    }
}
