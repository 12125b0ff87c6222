package app.cards.state

import app.navigation.Navigator
import app.lambdas.SessionStore
import app.cashback.model.CardKind as CardOffer
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import rewards.ClaimService
import rewards.TaskRepositoryHolder
import rewards.SettingsProvider
import rewards.TaskRefresher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.tabs.ProductStore
import app.cashback.routes.EntryPoint
import app.cashback.routes.ErrorMessage as UiMessage
import app.cashback.routes.cardOfferTapEvent
import app.cashback.routes.cardReapplyEvent
import app.core.ScrollerPosition
import analytics.ProductType

/** UI state of the cards screen. */
data class CardsUiState(
    val data: CashbackState = CashbackState(),
    val busy: Boolean = false,
    val message: UiMessage? = null
)

class CardsViewModel(
    settingsStore: SettingsProvider,
    private val repository: TaskRefresher,
    private val eligibilityChecker: ClaimService,
    internal val openCardOffer: TaskRepositoryHolder,
    internal val navigator: SessionStore,
    private val analytics: ScrollerPosition
) : ViewModel() {

    internal val uiStateFlow = MutableStateFlow(CardsUiState())
    val uiState: StateFlow<CardsUiState> = uiStateFlow.asStateFlow()

    internal var openCardId: Int? = null
    private var pending: Boolean = false

    private val pendingIds = mutableSetOf<Int>()
    internal var sequence: Int = 0

    /**
     * The store calls refresh() through the trailing lambda.
     */
    private val products = ProductStore(
        ProductType.ISSUE_CARD,
        listOf(CashbackSection.CARDS, CashbackSection.OFFERS)
    ) { refresh() }

    init {
        // Every settings emission is the screen's data; the screen loads once, at the start of the
        // view model (a refresh emits settings, so a refresh per emission would reload without end).
        settingsStore.settings.onEach { settings ->
            uiStateFlow.update { it.copy(data = settings) }
        }.launchIn(viewModelScope)
        refresh()
    }

    fun onEvent(event: CardsEvent) {
        when (event) {
            is CardsEvent.OfferClicked -> open(event.cardId, event.offer, event.source)
            CardsEvent.MessageDismissed -> uiStateFlow.update { it.copy(message = null) }
            CardsEvent.Back -> (navigator.primary as Navigator).goBack()
            is ReapplyAnswered -> {
                analytics.send(cardReapplyEvent(event.offerId, event.kind, event.confirmed, event.entryPoint))
                // The answer is reported either way; an accepted one reapplies unless a request is
                // in flight. Only a card-sheet answer is held to the open card and its sequence.
                if (event.confirmed && !uiStateFlow.value.busy) {
                    uiStateFlow.update { it.copy(busy = true) }
                    val version = sequence
                    viewModelScope.launch { reapplyCard(event.offerId, event.kind, event.entryPoint, event.entryPoint == EntryPoint.CARD_SHEET, version) }
                }
            }
        }
    }

    fun open(code: Int, offer: CardOffer, source: EntryPoint) {
        // A second tap while a request is in flight is dropped; busy is cleared only after
        // openCardOffer returns.
        if (uiStateFlow.value.busy) return
        // From the card sheet only the currently open card may be acted on.
        val fromCardSheet = source == EntryPoint.CARD_SHEET
        if (fromCardSheet) {
            val openId = openCardId
            // Card-sheet requests go ahead only when openCardId equals this code; a null
            // openCardId drops them.
            if (openId == null || openId != code) return
        }
        // Captured before launch; the result is reported only if sequence still holds this value
        // when the call returns.
        val requestSequence = sequence
        uiStateFlow.update { it.copy(busy = true) }
        viewModelScope.launch {
            val result = openCardOffer(code, offer)
            // Clears the open card after every card-sheet request, whatever its result, so a
            // repeat from the sheet is dropped until openCardId is set again.
            if (fromCardSheet) openCardId = null
            uiStateFlow.update { it.copy(busy = false) }
            if (requestSequence == sequence) {
                notifyResult(code, offer, result.success, result.code, source)
                // The offer's application link opens in the browser, as a reapply's does.
                if (result.success) result.url?.let(navigator::openUrl)
            }
        }
    }

    fun refresh() {
        viewModelScope.launch { repository.refresh() }
    }

    /** Reports a completed offer tap together with the card's position in the list. */
    fun notifyResult(code: Int, offer: CardOffer, success: Boolean, dominantCode: String?, source: EntryPoint) {
        // 1-based position of the card; not reported from the card sheet.
        var position: Int? = null
        if (source != EntryPoint.CARD_SHEET) {
            // Looks the card up by id in the current state; a card no longer listed leaves
            // position null. For example, the third card in the list reports position 3.
            val index = uiStateFlow.value.data.let { it.cards.cards + it.offers }.indexOfFirst { it.offerId == code }
            if (index >= 0) {
                position = index + 1
            }
        }
        analytics.send(cardOfferTapEvent(code, offer, success, dominantCode, position))
    }
}
