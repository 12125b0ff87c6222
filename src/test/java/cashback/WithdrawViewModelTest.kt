package cashback

import app.core.ScrollerPosition
import app.lambdas.SessionStore as AssistantClient
import app.navigation.Navigator
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import cashback.withdraw.CatalogViewModel
import cashback.withdraw.WithdrawRoute
import org.junit.Rule
import org.junit.rules.RuleChain
import testing.composeHostRule
import cashback.withdraw.WithdrawEvent
import cashback.withdraw.onEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rewards.ClaimService
import rewards.SettingsProvider
import rewards.TaskRefresher

/** Job 19: the withdraw screen's ViewModel in ServiceFactory2's form (SF2 22), over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WithdrawViewModelTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val backend = StandInCashback("withdraw")

    @After
    fun tearDown() = backend.close()

    @Test
    fun withdrawalWithAValidNameIsSentAndTheWalletShowsItPending() {
        backend.signIn("buyer@example.com")
        backend.earnAuthBonus()
        backend.debug("/debug/cards", """{"email":"buyer@example.com","offerId":101,"status":"Issued"}""")
        val service = backend.service
        val vm = CatalogViewModel(
            SettingsProvider(service),
            TaskRefresher(service),
            ClaimService(service, 5),
            AssistantClient(Navigator(), null, null, 16),
            ScrollerPosition(backend.sink),
        )
        backend.until { vm.state.value.data.wallet != null && !vm.loadJob.isActive }
        assertTrue(vm.state.value.data.cards.hasIssuedCard)
        val start = vm.state.value.data.wallet!!.balance
        val amount = vm.state.value.data.wallet!!.withdrawalOptions().first()
        // A one-word name is refused on the device: nothing is sent.
        vm.onEvent(WithdrawEvent.Submit(amount, "Иван", "+7 900 123-45-67"))
        assertEquals(false, vm.state.value.busy)
        vm.onEvent(WithdrawEvent.Submit(amount, "Иван Петров", "+7 900 123-45-67"))
        backend.until { vm.state.value.submitted && !vm.state.value.busy && vm.state.value.data.wallet!!.withdrawalPending }
        assertEquals(null, vm.state.value.message)
        assertEquals(0, start.subtract(amount).compareTo(vm.state.value.data.wallet!!.balance))
        // The screen shows the sent withdrawal in place of the form.
        compose.setContent { WithdrawRoute(vm) }
        compose.onNodeWithText("Заявка на вывод создана").assertExists()
    }
}
