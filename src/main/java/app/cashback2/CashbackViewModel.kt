/*
 * Holds one CashbackUiState flow that the settings stream, refreshes and user events all write
 * through update, plus a buffered channel for one-off mail-compose events. Each state emitted by
 * settingsProvider replaces data and then calls updateFirstPurchaseState. updateFirstPurchase
 * compares the first-purchase task with markers stored per account, so that each congratulation
 * window appears once. onEvent is the entry point for UI actions: it navigates through router,
 * reports to analyticsTracker and launches claims, hides and refreshes in viewModelScope.
 * selectedCardId and selectionVersion track the open card sheet, so a late coroutine cannot clear
 * a newer selection.
 */
package app.cashback2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cashback.model.CalendarDay
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.model.CashbackStatus
import app.cashback.model.FirstPurchaseBonusMarkers
import app.cashback.routes.CashbackAccountsRoute
import app.cashback.routes.CashbackHistoryRoute
import app.cashback.routes.CashbackTasksRoute
import app.cashback.routes.CashbackWithdrawRoute
import app.cashback.routes.ComposeMail
import app.cashback.routes.ErrorMessage
import app.cashback.routes.CashbackCardsRoute as IssueCardRoute
import app.cashback.routes.LocalRoute
import app.cashback.routes.EntryPoint
import app.cashback.routes.cardReapplyEvent
import app.lambdas.SessionStore
import app.navigation2.ProfileRoute
import app.repo.RepositoryHolder
import app.shell.support.TaggedHolder
import app.tabs.ProductStore
import app.core.ScrollerPosition
import com.vffin.browsershell.R
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.AnalyticsScreen
import rewards.ClaimService
import rewards.EligibilityChecker
import rewards.SettingsProvider
import rewards.TaskRefresher
import rewards.TaskRepositoryHolder
import java.math.BigDecimal
import java.util.LinkedHashSet
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CashbackViewModel(
    settingsProvider: SettingsProvider,
    internal val cashbackRepo: TaskRefresher,
    private val offerProvider: ClaimService,
    private val openCardOffer: TaskRepositoryHolder,
    private val mailAppResolver: TaggedHolder,
    holder: RepositoryHolder,
    internal val router: SessionStore,
    internal val cashbackService: EligibilityChecker,
    private val statusSource: ClaimService,
    internal val analyticsTracker: ScrollerPosition,
    private val parentViewModel: ClaimService,
) : ViewModel() {

    /**
     * Account id the in-memory markers were last loaded for; a different id forces a reload from
     * the repository.
     */
    private var lastOfferId: Int? = null
    /**
     * In-memory copy of the stored markers for lastOfferId, all false until an account is known.
     */
    private var firstPurchaseState: FirstPurchaseBonusMarkers = FirstPurchaseBonusMarkers(false, false, false)
    /**
     * Last day seen by CalendarTick; it stays null until the first tick, so that tick only records
     * the day and never triggers a refresh.
     */
    private var lastDay: CalendarDay? = null
    private var cachedCount: Int? = null
    private var balanceLoaded = false
    /**
     * Offer id of the card whose status sheet is open; selectionVersion grows on every open or
     * close so that pending work can tell whether the selection changed meanwhile.
     */
    internal var selectedCardId: Int? = null
    internal var selectionVersion: Int = 0
    private var isNavigating = false

    internal suspend fun updateFirstPurchase(state: CashbackState) {
        val newOfferId = state.account?.id
        // On an account switch, markers are reloaded for the new id, and any open window is
        // cleared so that one shown for the previous account does not linger.
        if (newOfferId != lastOfferId) {
            lastOfferId = newOfferId
            firstPurchaseState = newOfferId?.let { cashbackService.repository.firstPurchaseMarkers.load(it) }
                ?: FirstPurchaseBonusMarkers(false, false, false)
            _uiState.update { it.copy(firstBonusWindow = null) }
        }
        // With no account there is nowhere to persist markers, so nothing past this point runs.
        if (newOfferId == null) return

        val task = state.tasks.firstOrNull { it.kind == "FIRST_PURCHASE" }
        // This decline branch is the exact negation of the check at 90: a DECLINED status, or a
        // task with null status that is not capped, after the pending stage was seen.
        if (firstPurchaseState.pendingSeen &&
            (task?.status.equals("DECLINED", ignoreCase = true) || task != null && task.status == null && !task.capped)
        ) {
            analyticsTracker.track(AnalyticsEvent(AnalyticsEvent2.TASK_BONUS_DECLINED, mapOf(AnalyticsKey.KIND to "first_purchase")))
        }
        // Markers remember which first-purchase congratulations were already shown.
        var markers = firstPurchaseState
        // A PENDING task marks pendingSeen. A declined-like task resets pendingSeen and
        // capWaitShown, so a later pending and confirmed cycle can show its windows again.
        if (!task?.status.equals("DECLINED", ignoreCase = true) && (task == null || task.status != null || task.capped)) {
            if (task?.status.equals("PENDING", ignoreCase = true)) {
                markers = markers.copy(pendingSeen = true)
            }
        } else {
            markers = markers.copy(pendingSeen = false, capWaitShown = false)
        }
        // Markers are written only when they changed, which avoids a store write on every settings
        // emission.
        if (markers != firstPurchaseState) {
            firstPurchaseState = markers
            cashbackService.saveFirstPurchaseMarkers(newOfferId, markers)
        }

        // Only one overlay is shown at a time. Because markers are not advanced before this
        // return, a due window still appears on a later call once the summary or message is gone.
        if (_uiState.value.firstBonusWindow != null || _uiState.value.absorbed != null || _uiState.value.message != null) return

        val current = firstPurchaseState
        val status = if (task != null) {
            when {
                task.status.equals("CONFIRMED", ignoreCase = true) && current.pendingSeen && !current.creditedShown -> CashbackStatus.CREDITED
                // A capped PENDING task gets AWAITING_CAP once, since capWaitShown is set at 115
                // and saved at 118.
                task.capped && task.status.equals("PENDING", ignoreCase = true) && !current.capWaitShown -> CashbackStatus.AWAITING_CAP
                else -> null
            }
        } else null
        if (status == null) return

        firstPurchaseState = when (status) {
            CashbackStatus.AWAITING_CAP -> firstPurchaseState.copy(capWaitShown = true)
            CashbackStatus.CREDITED -> firstPurchaseState.copy(pendingSeen = false, creditedShown = true)
        }
        cashbackService.saveFirstPurchaseMarkers(newOfferId, firstPurchaseState)

        _uiState.update { it.copy(firstBonusWindow = status, firstBonusAmount = task?.firstPurchaseBonusAmount()) }
        // Analytics fire only when the task carries a bonus amount; the window itself is shown
        // even when the amount is null.
        if (task != null) {
            val amount = task.firstPurchaseBonusAmount()
            if (amount != null) {
                if (status == CashbackStatus.CREDITED) {
                    analyticsTracker.track(
                        AnalyticsEvent(
                            AnalyticsEvent2.TASK_COMPLETED,
                            mapOf(AnalyticsKey.KIND to "first_purchase", AnalyticsKey.AMOUNT to amount.toDouble()),
                        )
                    )
                }
                // Any status other than CREDITED here is AWAITING_CAP, reported under the cap-wait
                // trigger.
                val trigger = if (status != CashbackStatus.CREDITED) "first_purchase_cap_wait" else "first_purchase"
                analyticsTracker.track(
                    AnalyticsEvent(
                        AnalyticsEvent2.CONGRATS_SHOWN,
                        mapOf(AnalyticsKey.TRIGGER to trigger, AnalyticsKey.AMOUNT to amount.toDouble()),
                    )
                )
            }
        }
    }

    /**
     * Single source of screen state. Every writer uses update, so concurrent coroutines replace it
     * atomically instead of overwriting each other's copies.
     */
    private val _uiState = MutableStateFlow(
        CashbackUiState(
            data = CashbackState(), busy = false,
            pullRefreshing = false, message = null, absorbed = null,
            firstBonusWindow = null, firstBonusAmount = null, bonusBusy = false,
            bonusNotice = null, bonusSuccessAmount = null, bonusClaimedToday = false, bonusCalendarUpdating = false,
        )
    )
    val uiStateFlow: StateFlow<CashbackUiState> = _uiState.asStateFlow()
    internal val uiState get() = _uiState
    /**
     * A buffered channel holds mail events until the collector reads them; trySend at 254 returns
     * a failure instead of suspending when the buffer is full.
     */
    private val eventChannel = Channel<ComposeMail>(Channel.BUFFERED)
    val eventFlow = eventChannel.receiveAsFlow()
    private val seenItems = LinkedHashSet<Any>()

    val tabState = ProductStore(
        product = AnalyticsScreen.CASHBACK,
        tabs = listOf(CashbackSection.WALLET, CashbackSection.CARDS, CashbackSection.TASKS, CashbackSection.SITES, CashbackSection.BONUS, CashbackSection.HISTORY),
        onTrack = { analyticsTracker.track(it) },
    )

    /**
     * Kotlin runs initializers in textual order, so this block must stay below _uiState and
     * tabState, which it uses.
     */
    init {
        // The pending progress is consumed once: clearing it in the holder keeps a later screen
        // instance from showing the same summary again.
        holder.repository.pendingProgress?.let { progress ->
            holder.repository.pendingProgress = null
            _uiState.update { state ->
                val rows = buildList {
                    // Rows are added only for values worth showing. For example, ordersInTransit 1
                    // and pendingCashback 0.50 yield just the orders row and a null note, since
                    // 0.50 is below one.
                    val orders = progress.ordersInTransit ?: 0
                    if (orders > 0) add(AbsorbedSummaryRow(SummaryRowKind.ORDERS, "Заказы в пути", orders.toString()))
                    if ((progress.pendingCashback ?: BigDecimal.ZERO) >= BigDecimal.ONE) add(AbsorbedSummaryRow(SummaryRowKind.PENDING, "Кэшбэк в обработке", (progress.pendingCashback ?: BigDecimal.ZERO).formatRubles()))
                    if ((progress.creditedCashback ?: BigDecimal.ZERO) >= BigDecimal.ONE) add(AbsorbedSummaryRow(SummaryRowKind.CREDITED, "Кэшбэк на балансе", "+" + (progress.creditedCashback ?: BigDecimal.ZERO).formatRubles()))
                }
                // The note appears only when pending cashback is at least one, and its noun form
                // depends on whether exactly one order is in transit.
                val note = if (progress.pendingCashback != null && progress.pendingCashback >= BigDecimal.ONE)
                    "Кэшбэк в обработке появится на балансе после подтверждения " + (if (progress.ordersInTransit == 1) "заказа" else "заказов") + "."
                else null
                state.copy(absorbed = AbsorbedSummaryContent(rows, note))
            }
        }
        settingsProvider.settings
            .onEach { _uiState.update { state -> state.copy(data = it) }; updateFirstPurchaseState() }
            .launchIn(viewModelScope)
        // The initial load is not a pull, so pullRefreshing stays false and no pull indicator
        // shows.
        refresh(pull = false)
        viewModelScope.launch { tickCalendar() }
    }

    internal fun refresh(pull: Boolean) {
        // The flag is raised before the coroutine starts, so PullRefresh at 213 already sees it
        // and ignores repeated pulls. It is cleared after every refresh, pull or not.
        if (pull) _uiState.update { it.copy(pullRefreshing = true) }
        viewModelScope.launch {
            cashbackRepo.refresh(pull)
            _uiState.update { it.copy(pullRefreshing = false) }
        }
    }
    private fun navigateMessage(message: ErrorMessage) { _uiState.update { it.copy(message = message) } }

    fun onEvent(event: TaskEvent) {
        when (event) {
            BackPressed -> router.navigator.goBack()
            SignInPressed -> {
                tabState.update(_uiState.value.data, true)
                analyticsTracker.track(AnalyticsEvent(AnalyticsEvent2.AUTH_SCREEN_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "cashback")))
                router.openSignIn()
            }
            ProfilePressed -> router.navigator.navigateTo(ProfileRoute.INSTANCE)
            IssueCardPressed -> {
                analyticsTracker.track(AnalyticsEvent(AnalyticsEvent2.ISSUE_CARD_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "balance_card")))
                router.navigator.navigateTo(IssueCardRoute.INSTANCE)
            }
            WithdrawPressed -> router.navigator.navigateTo(CashbackWithdrawRoute.INSTANCE)
            is TaskClicked -> router.navigator.navigateTo(CashbackTasksRoute(event.kind))
            HistoryPressed -> router.navigator.navigateTo(CashbackHistoryRoute.INSTANCE)
            OpenAccounts -> router.navigator.navigateTo(CashbackAccountsRoute.INSTANCE)
            RefreshRequested -> { tabState.update(_uiState.value.data, false); refresh(false) }
            // Ignored while data is loading or a pull is already running, so overlapping pulls are
            // not started.
            PullRefresh -> { val current = _uiState.value; if (current.data.loading || current.pullRefreshing) return; tabState.update(current.data, false); refresh(true) }
            Reload -> refresh(pull = false)
            is CalendarTick -> {
                // The day is taken in the event's zone. A change between two ticks clears the
                // claimed-today state and marks the calendar as updating before refreshTracked
                // runs.
                val newDay = CalendarDay(event.now.atZone(event.zone).toLocalDate(), event.zone)
                val oldDay = lastDay
                if (oldDay != null && oldDay != newDay) {
                    _uiState.update { it.copy(bonusNotice = null, bonusClaimedToday = false, bonusCalendarUpdating = true) }
                    viewModelScope.launch { refreshTracked() }
                }
                lastDay = newDay
            }
            // Claims only when no claim is in progress, an account exists and the bonus allows
            // claiming. bonusBusy is set before launching, so a second tap is ignored.
            StatusTap -> if (!_uiState.value.bonusBusy) _uiState.value.data.account?.takeIf { _uiState.value.data.bonus?.canClaim == true }?.let { account ->
                _uiState.update { it.copy(bonusBusy = true, bonusNotice = null) }
                // bonusClaimedToday follows the result: a null amount counts as not claimed.
                viewModelScope.launch { statusSource.claimBonus(account.id).let { amount -> _uiState.update { it.copy(bonusBusy = false, bonusSuccessAmount = amount, bonusClaimedToday = amount != null) } } }
            }
            CloseSheet -> _uiState.update { it.copy(bonusSuccessAmount = null) }
            is HideCardClicked -> viewModelScope.launch { offerProvider.hide(event.card) }
            is ReapplyAnswered -> {
                analyticsTracker.track(cardReapplyEvent(event.offerId, event.kind, event.confirmed, EntryPoint.CARD_SHEET))
                // Proceeds only for a confirmed answer, while nothing else is busy, and for the
                // card whose sheet is still open.
                if (event.confirmed && !_uiState.value.busy && selectedCardId.let { open -> open != null && open == event.offerId }) {
                    val version = selectionVersion
                    _uiState.update { it.copy(busy = true) }
                    viewModelScope.launch {
                        refreshCashbackSuspend(this@CashbackViewModel, event.offerId, event.kind, version)
                        // The selection is cleared only if no sheet was opened or closed during
                        // the refresh; otherwise the newer selection is kept.
                        if (selectionVersion == version) selectedCardId = null
                        _uiState.update { it.copy(busy = false) }
                    }
                }
            }
            is StatusOpened -> {
                // Reopening the sheet of the already selected card changes nothing and sends no
                // analytics.
                if (selectedCardId != event.card.offerId) {
                    selectedCardId = event.card.offerId
                    selectionVersion++
                    _uiState.update { it.copy(message = null) }
                    analyticsTracker.track(AnalyticsEvent(AnalyticsEvent2.CARD_STATUS_SHEET_OPENED, mapOf(AnalyticsKey.OFFER_ID to event.card.offerId, AnalyticsKey.STATE to event.state.name.lowercase())))
                }
            }
            is StatusClosed -> if (selectedCardId?.let { open -> open == event.id } == true) {
                selectedCardId = null
                selectionVersion++
            }
            MailAppOpen -> eventChannel.trySend(ComposeMail(mailAppResolver.buildFeedbackEmailUrl()))
            MailAppMissing -> navigateMessage(
                LocalRoute(R.string.cashback_mail_app_missing),
            )
            Dismiss -> _uiState.update { it.copy(message = null) }
            // Unlike refresh, this path leaves pullRefreshing untouched and first drops the
            // summary overlay.
            RetryClicked -> { _uiState.update { it.copy(absorbed = null) }; viewModelScope.launch { cashbackRepo.refresh(false) } }
            Cancel -> _uiState.update { it.copy(firstBonusWindow = null) }
            // The first-purchase window is closed before navigating, so it is not shown again on
            // return.
            IssueFromFirst -> {
                _uiState.update { it.copy(firstBonusWindow = null) }
                analyticsTracker.track(AnalyticsEvent(AnalyticsEvent2.ISSUE_CARD_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "first_purchase")))
                router.navigator.navigateTo(IssueCardRoute.INSTANCE)
            }
            ResetSession -> parentViewModel.repository.state.update { it.copy() }
        }
    }
}

// The assistant client (SessionStore kind 16) as the screen calls it: its navigator and the sign-in.
private val SessionStore.navigator get() = primary as app.navigation.Navigator
private fun SessionStore.openSignIn() = showLoginError()
