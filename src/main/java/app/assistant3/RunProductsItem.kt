/*
 * Renders the run's product results as a column of cards. RunProductsItem takes an untyped list
 * and hands it to productList, which keeps only AssistantProduct entries. For each product it
 * draws the name and one detail line built from whichever of price, shop and rating are present.
 */
package app.assistant3

import androidx.compose.foundation.background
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
import assistant.AssistantProduct

/** The kind-15 branch of app/assistant/ScreenLambda.kt (which stays out of the build: see README). */
internal class RunProductsItem(private val items: List<*>) {
    @Composable
    operator fun invoke() {
        productList(items, Modifier.padding(horizontal = 16.dp))
    }
}

// The run's products, one card a product: name, then price, shop and rating when known.
@Composable
private fun productList(items: List<*>, modifier: Modifier) {
    val colors = LocalAppColors.current
    val typography = LocalAppTypography.current
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Entries of any other type, nulls included, are skipped without a card.
        for (product in items.filterIsInstance<AssistantProduct>()) {
            Column(Modifier.fillMaxWidth().background(colors.surface, RoundedCornerShape(12.dp)).padding(12.dp)) {
                Text(product.name, style = typography.bodyMedium, maxLines = 2)
                // Price text that is not a plain decimal number, such as one containing a currency
                // sign or spaces, parses to null and is left out of the line.
                val price = product.price?.toBigDecimalOrNull()
                // listOfNotNull drops the missing parts. Example: price "1299.5", shop "S" and no
                // rating give "1 299,5 ₽ · S".
                val line = listOfNotNull(price?.let { formatPrice(it) }, product.shop, product.rating?.let { "★ $it" })
                // When every part is missing, the detail line is left out instead of being drawn
                // empty.
                if (line.isNotEmpty()) Text(line.joinToString(" · "), color = colors.textSecondary, style = typography.caption)
            }
        }
    }
}
