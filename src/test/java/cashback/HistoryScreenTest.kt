package cashback

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.vffin.browsershell.R
import org.robolectric.RuntimeEnvironment
import app.cashback.history.HistoryEvent
import app.cashback.history.HistoryRoute
import app.cashback.history.HistoryScreen
import app.cashback.history.HistoryUiState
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
            PurchaseRepository(backend.session, AuthRepository(backend.api, backend.session))
                .run { repeat(21) { submitPurchase(PurchasePayload("www.ozon.ru", "4242-$it", if (it == 0) "2000" else "200")) } }
        }
        val navigator = Navigator()
        val routes = mutableListOf<Route>()
        CoroutineScope(Dispatchers.Unconfined).launch { navigator.eventFlow.collect { routes += it } }

        // The assistant client of ServiceFactory2 (SessionStore kind 16): its navigator comes first.
        val vm = HistoryViewModel(
            SettingsProvider(service),
            TaskRefresher(service),
            AssistantClient(navigator, null, null, 16),
            ScrollerPosition(backend.sink),
        )
        compose.setContent { HistoryRoute(vm) }
        backend.until { vm.uiState.value.data.operations.isNotEmpty() }
        compose.onAllNodesWithText("ozon.ru").onFirst().assertExists()
        // A page holds 20 operations; "show more", enabled once the whole refresh is done, appends the next page.
        backend.until { vm.uiState.value.data.historyHasMore && !vm.uiState.value.data.loading }
        compose.onNodeWithText(RuntimeEnvironment.getApplication().getString(R.string.cashback_load_more)).performScrollTo().performClick()
        backend.until { vm.uiState.value.data.operations.size > 20 }
        // The oldest purchase, on the second page, earned 100 roubles.
        compose.onAllNodesWithText("+ 100", substring = true).onFirst().assertExists()

        vm.onEvent(HistoryEvent.Back)
        vm.onEvent(HistoryEvent.SignInClicked)
        assertEquals(listOf(GoBack, To(AuthEmailRoute.INSTANCE)), routes)
        assertEquals(mapOf<String, Any>("entry_point" to "history"), backend.events.last().parameters)
    }

    @Test
    fun aClaimedOperationShowsAsDoneNotAsProcessing() {
        runBlocking {
            PurchaseRepository(backend.session, AuthRepository(backend.api, backend.session))
                .submitPurchase(PurchasePayload("www.ozon.ru", "4242-0", "2000"))
        }
        val vm = HistoryViewModel(
            SettingsProvider(backend.service),
            TaskRefresher(backend.service),
            AssistantClient(Navigator(), null, null, 16),
            ScrollerPosition(backend.sink),
        )
        backend.until { vm.uiState.value.data.operations.isNotEmpty() }
        // The stand-in never reports CLAIMED (its operations are PENDING, CONFIRMED, COMPLETED or DECLINED), so the loaded
        // operation is given that status.
        val data = vm.uiState.value.data
        compose.setContent { HistoryScreen(HistoryUiState(data.copy(operations = data.operations.map { it.copy(status = "CLAIMED") })), vm::onEvent) }
        compose.onAllNodesWithText("ozon.ru").onFirst().assertExists()
        compose.onNodeWithText(RuntimeEnvironment.getApplication().getString(R.string.cashback_status_processing)).assertDoesNotExist()
    }
}
