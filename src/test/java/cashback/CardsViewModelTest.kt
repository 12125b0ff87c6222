package cashback

import app.browser.data.ChannelHolder
import app.browser3.SourceInput
import app.browser3.SubmitRequest
import state.SourceSubmitter
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.cards.state.CardsEvent
import app.cards.state.CardsRoute
import app.cards.state.ReapplyAnswered
import app.cashback.model.CardApplicationLedger
import kotlinx.coroutines.flow.update
import app.cards.state.CardsViewModel
import app.cashback.model.CardKind
import app.cashback.routes.EntryPoint
import app.core.ScrollerPosition
import app.lambdas.SessionStore as AssistantClient
import app.navigation.GoBack
import app.navigation.Start
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import app.navigation.Navigator
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rewards.ClaimService
import rewards.SettingsProvider
import rewards.TaskRefresher
import rewards.TaskRepositoryHolder
import testing.composeHostRule

/** Job 18: the cards screen's ViewModel in ServiceFactory2's form (SF2 4), over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CardsViewModelTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val backend = StandInCashback("cards")

    @After
    fun tearDown() = backend.close()

    @Test
    fun offerTapIsReportedOnceAndSheetTapWithoutOpenCardIsDropped() {
        val service = backend.service
        val guest = runBlocking { backend.session.fetchUser() }
        backend.debug("/debug/cards", """{"userId":${guest.id},"offerId":102,"status":"Pending"}""")
        val navigator = Navigator()
        val browser = ChannelHolder()
        val vm = CardsViewModel(
            SettingsProvider(service),
            TaskRefresher(service),
            ClaimService(service, 2),
            TaskRepositoryHolder(service),
            AssistantClient(navigator, null, SourceSubmitter(browser), 16),
            ScrollerPosition(backend.sink),
        )
        compose.setContent { CardsRoute(vm) }
        // The screen's data is the cashback state: the account's cards, then the bank's card offers.
        backend.until { vm.uiState.value.data.cards.cards.isNotEmpty() && vm.uiState.value.data.offers.size == 2 }
        // From the card sheet only the open card may be acted on: none is open, so nothing is sent.
        vm.onEvent(CardsEvent.OfferClicked(102, CardKind.REOPEN, EntryPoint.CARD_SHEET))
        // A tapped offer (second in the list, after the card) asks for its application link.
        compose.onNodeWithText("Дебетовая карта «Кэшбэк+»").performClick()
        backend.until { backend.eventsNamed("card_offer_tapped").isNotEmpty() && !vm.uiState.value.busy }
        assertEquals(
            listOf(mapOf<String, Any>("kind" to "resend", "tracked" to true, "offer_id" to 101, "position" to 2, "surface" to "button")),
            backend.eventsNamed("card_offer_tapped").map { it.parameters },
        )
        // The offer's application link opens in the browser, over the start screen.
        assertEquals(SourceInput.TEXT, (browser.channel.tryReceive().getOrNull() as SubmitRequest).source)
        // The reopen prompt's answer is reported either way; an accepted one reapplies the card
        // (ordered more than 60 days ago, still pending) and opens its link.
        backend.debug("/debug/cards", """{"userId":${guest.id},"offerId":101,"status":"Ordered"}""")
        vm.refresh()
        backend.until { vm.uiState.value.data.cards.cards.any { it.offerId == 101 } }
        service.state.update { it.copy(cardApplications = CardApplicationLedger(orderedSince = mapOf(101 to 0L))) }
        vm.onEvent(ReapplyAnswered(101, CardKind.REOPEN, false, EntryPoint.SHOWCASE))
        vm.onEvent(ReapplyAnswered(101, CardKind.REOPEN, true, EntryPoint.SHOWCASE))
        backend.until { backend.eventsNamed("card_reapply_answered").size == 2 && backend.eventsNamed("card_offer_tapped").size == 2 && !vm.uiState.value.busy }
        assertEquals(listOf("cancelled", "confirmed"), backend.eventsNamed("card_reapply_answered").map { it.parameters["outcome"] })
        assertEquals(SourceInput.TEXT, (browser.channel.tryReceive().getOrNull() as SubmitRequest).source)
        // Each opened link goes over the start screen; the top bar's back goes back.
        vm.onEvent(CardsEvent.Back)
        assertEquals(listOf(Start, Start, GoBack), runBlocking { withTimeout(5_000) { navigator.eventFlow.take(3).toList() } })
    }
}
