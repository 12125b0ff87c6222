/*
 * Signs an account in on StandInCashback and builds the hub ViewModel with an assistant client
 * whose SourceSubmitter writes to a ChannelHolder, then shows CashbackAccountsScreen. Once the
 * ViewModel's site list has loaded, the test checks that one marketplace name is displayed and
 * taps another. It then reads back a single SubmitRequest from the channel and the analytics event
 * recording the accounts screen as its entry point.
 */
package cashback

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.browser.data.ChannelHolder
import app.browser3.SourceInput
import app.browser3.SubmitRequest
import app.cashback2.CashbackAccountsScreen
import app.lambdas.SessionStore as AssistantClient
import app.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import state.SourceSubmitter
import testing.composeHostRule

/** Job 20: the marketplace accounts screen lists the stand-in's marketplaces; a tapped one opens in the browser. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CashbackAccountsTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val backend = StandInCashback("accounts")

    @After
    fun tearDown() = backend.close()

    @Test
    fun listsTheMarketplacesAndOpensOneInTheBrowser() {
        backend.signIn("accounts@example.com")
        val browser = ChannelHolder()
        // Building SourceSubmitter over the ChannelHolder is what lets the test read the request a
        // tapped site sends on to the browser.
        val vm = backend.hubViewModel(AssistantClient(Navigator(), null, SourceSubmitter(browser), 16))
        compose.setContent { CashbackAccountsScreen(vm) }
        // The site list comes from StandInServer after the content is set; until idles the main
        // looper while polling the ViewModel state for it.
        backend.until { vm.uiStateFlow.value.data.sites.isNotEmpty() }
        compose.onNodeWithText("Wildberries").assertExists()

        compose.onNodeWithText("Ozon").performClick()
        // tryReceive does not suspend, so the request must already be in the channel when the
        // click returns; an empty channel gives null and fails the comparison.
        assertEquals(SubmitRequest("https://ozon.ru", SourceInput.TEXT), browser.channel.tryReceive().getOrNull())
        assertEquals("accounts_screen", backend.eventsNamed("marketplace_open_tapped").single().parameters["entry_point"])
    }
}
