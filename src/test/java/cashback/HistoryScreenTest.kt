/*
 * Reports one purchase through PurchaseRepository to StandInCashback, then shows HistoryRoute over
 * a HistoryViewModel whose assistant client carries a Navigator the test listens to. Once the
 * operations list loads, the screen must show the purchase's domain without its www prefix and a
 * "+ 100" amount. Back and SignInClicked must then reach the navigator as GoBack and a route to
 * email sign-in, in that order. The last analytics event must name history as its entry point.
 */
package cashback

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import app.cashback.history.HistoryEvent
import app.cashback.history.HistoryRoute
import app.cashback.history.HistoryViewModel
import app.core.ScrollerPosition
import app.lambdas.SessionStore as AssistantClient
import app.navigation.GoBack
import app.navigation.Navigator
import app.navigation.Route
import app.navigation.To
import app.purchase.PurchaseRepository
import auth.AuthEmailRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import purchases.PurchasePayload
import rewards.SettingsProvider
import rewards.TaskRefresher
import session.AuthRepository
import testing.composeHostRule

/** Job 16: the history screen lists the operations of its ViewModel (ServiceFactory2's form) over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HistoryScreenTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val backend = StandInCashback("history")

    @After
    fun tearDown() = backend.close()

    @Test
    fun listsTheReportedPurchaseAndGoesBackOrToSignIn() {
        val service = backend.service
        runBlocking {
            // The purchase is reported before the ViewModel exists, so the first history load
            // already contains it. An amount of 2000 yields 100 of cashback on StandInServer, as
            // StandInCashbackTest also asserts, which is the "+ 100" looked for below.
            PurchaseRepository(backend.session, AuthRepository(backend.api, backend.session))
                .submitPurchase(PurchasePayload("www.ozon.ru", "4242-1", "2000"))
        }
        val navigator = Navigator()
        val routes = mutableListOf<Route>()
        // An Unconfined launch runs on the calling thread up to its first suspension, so the
        // collector is subscribed before any event is sent and appends each route as soon as it is
        // emitted.
        CoroutineScope(Dispatchers.Unconfined).launch { navigator.eventFlow.collect { routes += it } }

        // The assistant client of ServiceFactory2 (SessionStore kind 16): its navigator comes first.
        val vm = HistoryViewModel(
            SettingsProvider(service),
            TaskRefresher(service),
            AssistantClient(navigator, null, null, 16),
            ScrollerPosition(backend.sink),
        )
        compose.setContent { HistoryRoute(vm) }
        // The ViewModel loads its operations after composition; waiting on its state first keeps
        // the text assertions from running against an empty list.
        backend.until { vm.uiState.value.data.operations.isNotEmpty() }
        compose.onNodeWithText("ozon.ru").assertExists()
        compose.onNodeWithText("+ 100", substring = true).assertExists()

        vm.onEvent(HistoryEvent.Back)
        vm.onEvent(HistoryEvent.SignInClicked)
        assertEquals(listOf(GoBack, To(AuthEmailRoute.INSTANCE)), routes)
        // The sign-in event is the last one tracked, and its only parameter is the entry point.
        assertEquals(mapOf<String, Any>("entry_point" to "history"), backend.events.last().parameters)
    }
}
