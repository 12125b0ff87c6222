/*
 * Renders RatesList with rates for two shop hosts and checks that each rate text appears and that
 * tapping a tile, found by its content description, passes that tile's Shop to the callback.
 */
package browserui

import testing.composeHostRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import alnenix.RatesList
import app.cashback.model.Shop
import app.cashback.model.ShopRates
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeRatesTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test
    fun rateTilesShowEachMarketplaceRateAndReportTheTappedShop() {
        val tapped = ArrayList<Shop>()
        compose.setContent {
            // Rates are given as a map from shop host to display text, in one ShopRates value.
            RatesList(ShopRates(mapOf("ozon.ru" to "до 7%", "wildberries.ru" to "до 5%")), onClick = { tapped += it })
        }
        compose.onNodeWithText("до 7%").assertExists()
        compose.onNodeWithText("до 5%").assertExists()
        compose.onNodeWithContentDescription("Wildberries").performClick()
        // The callback receives a Shop whose id is wb, not the host key the rate was given under.
        assertEquals(listOf("wb"), tapped.map { it.id })
    }
}
