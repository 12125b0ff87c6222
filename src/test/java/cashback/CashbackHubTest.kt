package cashback

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.api.ApiFactory
import app.cashback2.CashbackHome
import app.cashback.model.CashbackStatus
import kotlinx.coroutines.flow.update
import app.celebration.EventBus
import app.celebration.LocalCelebration
import com.vffin.browsershell.R
import app.cashback2.CashbackViewModel
import app.core.ScrollerPosition
import app.lambdas.SessionStore as AssistantClient
import app.network.SessionStorage
import app.repo.RepositoryHolder
import app.shell.support.TaggedHolder
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rewards.ClaimService
import rewards.EligibilityChecker
import rewards.SettingsProvider
import rewards.TaskRefresher
import rewards.TaskRepositoryHolder
import shared.TaggedSource
import testing.composeHostRule

/** The hub's ViewModel in ServiceFactory2's form (SF2 5); [client] is its assistant client (SessionStore kind 16). */
fun StandInCashback.hubViewModel(client: AssistantClient): CashbackViewModel {
    val storage = SessionStorage(RuntimeEnvironment.getApplication())
    return CashbackViewModel(
        SettingsProvider(service), TaskRefresher(service), ClaimService(service, 2), TaskRepositoryHolder(service),
        TaggedHolder(4, TaggedSource(session, ApiFactory(storage)), ApiFactory(storage)), RepositoryHolder(session, 0),
        client, EligibilityChecker(service, 2), ClaimService(service, 0), ScrollerPosition(sink), ClaimService(service, 1),
    )
}

/** Job 15: the cashback hub shows the balance from the backend stand-in and claims the daily bonus. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CashbackHubTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val backend = StandInCashback("hub")

    @After
    fun tearDown() = backend.close()

    @Test
    fun showsTheBalanceAndClaimsTheDailyBonus() {
        backend.signIn("hub@example.com")
        val vm = backend.hubViewModel(AssistantClient(app.navigation.Navigator(), null, null, 16))
        compose.setContent { CompositionLocalProvider(LocalCelebration provides EventBus()) { CashbackHome(vm) } }
        backend.until { vm.uiStateFlow.value.data.bonus?.canClaim == true && vm.uiStateFlow.value.data.wallet != null }
        // A new account's wallet is empty: the auth bonus waits for the marketplace sign-ins.
        compose.onNodeWithText("0\u00a0\u20bd").assertExists()

        // The claim link lies below the fold of the scrolling hub.
        val claim = text(R.string.cashback_bonus_claim_amount, "5\u00a0\u20bd")
        compose.onNodeWithText(claim).performScrollTo().performClick()
        backend.until { vm.uiStateFlow.value.bonusClaimedToday }
        // The claimed bonus shows in a dialog until it is closed (CloseSheet).
        compose.onNodeWithText(text(R.string.tasks_reward_title, "5\u00a0\u20bd")).assertExists()
        compose.onNodeWithText(text(R.string.tasks_reward_ok)).performClick()
        // The first day of the streak gives 5 roubles, and the day cannot be claimed again.
        compose.onNodeWithText(text(R.string.cashback_bonus_claimed, "5\u00a0\u20bd")).assertExists()
        compose.onNodeWithText(claim).assertDoesNotExist()
        // The first purchase's congratulation closes with its OK (Cancel).
        vm.uiState.update { it.copy(firstBonusWindow = CashbackStatus.AWAITING_CAP) }
        compose.onNodeWithText("Задание выполнено!").assertExists()
        compose.onNodeWithText(text(R.string.ok)).performClick()
        backend.until { vm.uiStateFlow.value.firstBonusWindow == null }

        // With no mail app the support mail shows the hub's message; a tap dismisses it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        compose.onNodeWithText("Написать в поддержку").performScrollTo().performClick()
        val noMail = text(R.string.cashback_mail_app_missing)
        compose.waitUntil(5_000) { compose.onAllNodesWithText(noMail).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(noMail).performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText(noMail).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun withNoServerTheHubSaysItIsOffline() {
        backend.server.stop()
        val vm = backend.hubViewModel(AssistantClient(app.navigation.Navigator(), null, null, 16))
        compose.setContent { CompositionLocalProvider(LocalCelebration provides EventBus()) { CashbackHome(vm) } }
        val offline = text(R.string.cashback_offline_title)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(offline).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun text(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)
}
