/*
 * Drives the in-app browser screen by merging the active tab, that tab's page state, the page's
 * purchase amount, the cashback state and the current session into one BrowserUiState flow. It
 * also turns the screen's BrowserEvent values into WebView, tab, navigation and analytics calls.
 * Each source collected in init writes into _uiState, and several then call updateState. That call
 * recomputes the first-purchase promo text, the cashback pill and the tooltip for the current
 * page, and logs pill analytics. Fields such as pageKey, lastHost, tooltipHost and the three
 * linked sets carry state between updateState and onEvent, so each relies on the other's last
 * writes.
 */
package app.browser2

import app.decor.DecorViewHelper as AccountRepository
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.AuthEmailRoute
import app.repo.RepositoryView as CashbackStateSource
import app.cashback.model.CashbackState
import app.cashback.model.PurchaseSetting
import app.cashback.model.ShopRates
import app.cashback.model.Wallet
import app.cashback.routes.CashbackRoute as CashbackInfoScreen
import app.lambdas.SessionStore
import app.incoming.PushLink
import app.core.ScrollerPosition as ServiceHandle
import app.tooltip.CashbackTooltipStore as ConfigProvider
import analytics.AnalyticsEvent2 as AnalyticsEvent
import analytics.AnalyticsKey as AnalyticsParam
import analytics.ShopInfo as Shop
import analytics.AnalyticsEvent as TrackedEvent
import app.browser.data.BrowserRepository
import app.browser.data.TabSyncer
import app.browser3.Tab
import app.browser3.Tabs
import model.Account
import kotlinx.coroutines.flow.Flow
import app.home.HomeRoute as HomeScreen
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.navigation2.ProfileRoute as MenuScreen
import app.browser.data.ChannelHolder as PriceMonitor
import app.browser.data.Counter as VisitMonitor
import app.navigation.Navigator
import app.browser3.Bank as BankAppPrompt
import app.browser3.Download as DownloadPrompt
import app.browser3.BankDialogMissing as OtherPrompt
import app.browser3.ProgressState as PageState
import app.browser.PageUrls
import app.browser.product.CashbackState as CashbackPill
import app.browser.product.CashbackLimit
import app.browser.product.CashbackNone
import app.browser.product.Estimate
import app.browser.product.Rate
import rewards.SettingsProvider as SessionSource
import app.browser.ProductUrls
import purchases.PendingPurchaseQueue as PurchaseWindowQueue
import purchases.PurchaseCongrats
import app.services.ServiceCombiner as NavigationHub
import app.assistant.route.AssistantRoute as AssistantScreen
import app.assistant.route.ProductReportRoute as OfferScreen
import app.api.ApiFactory as BonusSettings
import app.utils.CommonUtils
import app.webview.TabNavigator
import app.webview.Fullscreen as Overlay
import tabs.PageController
import state.TabsStateHolder as PageStore
import state.SourceSubmitter as RateRepository
import state.RepositoryHolder as TabActions
import state.PagesRepositoryHolder as TabUseCase
import model.Account as Session

/**
 * The plain var fields are shared between the init collectors, updateState and onEvent. Several
 * constructor holders are cast to concrete types where used (TabSyncer, BrowserRepository,
 * PurchaseWindowQueue, Navigator, SessionStore), so a holder with a different target fails with a
 * ClassCastException at that point, for some of them already during init.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class CashbackViewModel(
    pageStore: PageStore,
    accountRepository: AccountRepository,
    tabUseCase: TabUseCase,
    val tabController: TabUseCase,
    tabActions: TabActions,
    priceMonitor: ServiceHandle,
    cashbackStateSource: CashbackStateSource,
    sessionSource: SessionSource,
    val eventSink: ServiceHandle,
    val savedState: androidx.lifecycle.u0_2,
    val rateRepository: RateRepository,
    val visitMonitor: ServiceHandle,
    val webViewController: TabActions,
    val downloadController: TabActions,
    val webViewReloader: TabActions,
    val cashbackController: TabUseCase,
    val tooltipController: TabUseCase,
    val paymentController: TabUseCase,
    val downloadPromptController: TabUseCase,
    val navigator: NavigationHub,
    val analytics: ServiceHandle,
    val bonusSettings: BonusSettings,
    configProvider: ConfigProvider,
    val userStorage: AccountRepository,
    val linkFailures: ServiceHandle
) : ViewModel() {

    /**
     * Host of the page seen by the previous updateState call; it is compared with the new host so
     * a pill state change is logged only while the page stays on the same host.
     */
    var lastHost: String? = null
    /**
     * The (user id, normalized product URL) for which the first-purchase tooltip was last
     * scheduled, or null when no tooltip applies. A change clears the tooltip and, if the new key
     * is non-null, schedules the new one.
     */
    var pageKey: Pair<Int, String>? = null
    /**
     * Job that publishes the tooltip text for pageKey; it is cancelled whenever pageKey changes,
     * so an old page's text cannot land after the switch.
     */
    var rateJob: Job? = null
    /**
     * Five-second auto-close timer, started when the tooltip is reported shown.
     */
    var tooltipJob: Job? = null
    /**
     * Host for which CASHBACK_TOOLTIP_SHOWN was logged; it gates the close event and keeps the
     * shown event from repeating for the same host.
     */
    var tooltipHost: String? = null
    /**
     * Load started by UrlSubmitted; a newer submission or CloseClicked cancels it.
     */
    var pendingJob: Job? = null
    /**
     * Current session from the repository view; it stays null until the first emission, which
     * keeps both the promo text and the pill off.
     */
    var selectedOffer: Session? = null
    /**
     * Latest purchase amount for the page; a null or non-positive value shows the rate instead of
     * an estimate.
     */
    var purchaseAmount: BigDecimal? = null
    /**
     * The active tab's (id, url) as last recorded by the tabs-state collector; refreshCashback
     * acts only while the UI tab matches it.
     */
    var loadedPage: Pair<String?, String?>? = null
    var previousPage: Pair<String?, String?>? = null
    /**
     * The single product-page tracking job; while it is active, further refreshCashback calls are
     * dropped.
     */
    var cashbackJob: Job? = null

    /**
     * Only this ViewModel writes the state; the screen reads the read-only uiState view of it.
     */
    val _uiState = MutableStateFlow(BrowserUiState())
    val uiState: StateFlow<BrowserUiState> = _uiState.asStateFlow()

    /**
     * Latest cashback state from the settings provider; it is a default CashbackState until the
     * first emission.
     */
    var cashbackState = CashbackState()

    /**
     * The (host, pill state name) pairs already reported as CASHBACK_PILL_SHOWN, so each pair is
     * logged once for the life of this ViewModel.
     */
    val shownPills = linkedSetOf<Pair<String, String>>()
    /**
     * The (tab id, url) pairs already handled by trackProductPage, so each product page is logged
     * at most once per tab.
     */
    val trackedHosts = linkedSetOf<Pair<String?, String>>()
    /**
     * The (account id, order key) of purchase windows whose shown event was logged; removal on
     * close lets the close event be logged only for those windows.
     */
    val shownPurchaseWindows = linkedSetOf<Pair<Int, String>>()

    init {
        // Re-emits the active tab whenever the tooltip config values change, so updateState runs
        // again even when the tab is the same.
        combine(pageStore.activeTab(), configProvider.source.values) { tab, _ -> tab }
            .onEach { tab ->
                _uiState.update { it.copy(tab = tab) }
                updateState()
            }
            .launchIn(viewModelScope)
        // Records the active tab's (id, url) each time either the active tab or the synced tabs
        // state emits; the tabs-state value itself is ignored.
        combine(pageStore.activeTab(), (accountRepository.target as TabSyncer).tabsState, ::Pair)
            .onEach { (tab, _) ->
                loadedPage = tab?.let { Pair(it.id, it.url) }
            }
            .launchIn(viewModelScope)
        // distinctUntilChanged on the id keeps URL changes within one tab from restarting the
        // inner flow. flatMapLatest drops the old tab's page state as soon as another tab is
        // active, and having no tab gives a default PageState.
        pageStore.activeTab()
            .map { it?.id }
            .distinctUntilChanged()
            .flatMapLatest { tabId ->
                // A new tab becomes active before its WebView exists; its navigator is made here
                // then, and WebViewCreator takes the same one.
                val manager = tabUseCase.tabManager
                // getOrPut returns the navigator already registered for the id, so only the first
                // switch to a tab creates one.
                tabId?.let { manager.activeJobs.getOrPut(it) { TabNavigator(it, manager.context, manager) }.stateFlow } ?: flowOf(PageState())
            }
            .onEach { pageState ->
                _uiState.update { it.copy(page = pageState) }
                updateState()
            }
            .launchIn(viewModelScope)
        // Transient messages from the tab manager land here; MessageShown clears the field once
        // the screen has shown one.
        tabActions.tabManager.events
            .onEach { message -> _uiState.update { it.copy(message = message) } }
            .launchIn(viewModelScope)
        // A link that could not be opened (the browser repository's last error) shows on the page.
        (linkFailures.target as BrowserRepository).lastError
            .onEach { failure -> _uiState.update { it.copy(linkFailure = failure) } }
            .launchIn(viewModelScope)
        (priceMonitor.target as PriceMonitor).prices
            .onEach { amount ->
                purchaseAmount = amount
                updateState()
            }
            .launchIn(viewModelScope)
        // The cashback state comes from the settings provider and the session from the repository
        // view (the two parameters are named the other way round).
        sessionSource.settings
            .onEach { state ->
                cashbackState = state
                updateState()
            }
            .launchIn(viewModelScope)
        cashbackStateSource.handler
            .onEach { session ->
                selectedOffer = session
                updateState()
            }
            .launchIn(viewModelScope)
        (eventSink.target as PurchaseWindowQueue).current
            .onEach { window -> _uiState.update { it.copy(purchaseCongrats = window) } }
            .launchIn(viewModelScope)
    }

    /**
     * Starts product-page tracking only when the recorded loadedPage equals the UI tab's (id,
     * url). For example, while uiState still holds (t1, a) and loadedPage is already (t1, b), the
     * call does nothing. A tab with a null url launches a job that does nothing.
     */
    fun refreshCashback(hasPrice: Boolean) {
        val tab = _uiState.value.tab
        if (tab != null) {
            val key = Pair(tab.id, tab.url)
            if (loadedPage == key) {
                val job = cashbackJob
                // A still-running job turns the call into a no-op instead of queueing a second
                // one.
                if (job == null || !job.isActive) {
                    cashbackJob = viewModelScope.launch {
                        tab.url?.let { trackProductPage(tab.id, it, hasPrice) }
                    }
                }
            }
        }
    }

    /**
     * Logs PRODUCT_PAGE_VIEWED once per (tabId, url), and only for product URLs whose host maps to
     * a Shop.
     */
    fun trackProductPage(tabId: String?, url: String, hasPrice: Boolean) {
        // The pair is added before the host is checked. A URL whose host fails to parse, or has no
        // Shop, is still marked as seen and is never retried.
        if (CommonUtils.isProductUrl(url) && trackedHosts.add(Pair(tabId, url))) {
            // A URL that URI cannot parse gives null here instead of throwing.
            val host = runCatching { URI(url).host?.lowercase(Locale.ROOT) }.getOrNull()
            if (host != null) {
                val shop = Shop.forHost(host)
                if (shop != null) {
                    analytics.track(
                        TrackedEvent(
                            AnalyticsEvent.PRODUCT_PAGE_VIEWED,
                            mapOf(AnalyticsParam.SHOP to shop.slug, AnalyticsParam.HAS_PRICE to hasPrice)
                        )
                    )
                }
            }
        }
    }

    // Recomputes the first-purchase promo text and the cashback pill for the current page.
    fun updateState() {
        // The promo text needs a product URL. The normalized URL also forms the second half of
        // pageKey, so URLs that normalize to the same string keep the same key and the tooltip is
        // not reset between them.
        val tab = _uiState.value.tab
        val productUrl = tab?.url?.let { ProductUrls.normalize(it) }

        val promoText: String? = if (productUrl != null) {
            val session = selectedOffer
            if (session != null) {
                val isGuest = session.isGuest
                val state = cashbackState
                val hasPurchases = state.hasPurchases
                val promoHidden = state.promoHidden
                // Only the FIRST_PURCHASE entry of the state's list drives the text. With no such
                // entry, a guest without purchases still gets the text with a 200 bonus, while a
                // non-guest session gets none.
                val promo = state.promos.firstOrNull { it.code == "FIRST_PURCHASE" }
                if (!promoHidden) {
                    // Guests without purchases get the guest variant. Otherwise a present promo is
                    // shown only while it is unused and neither its accrual status (PENDING,
                    // CONFIRMED) nor its status (COMPLETED) matches, compared case-insensitively.
                    if (isGuest && !hasPurchases) {
                        // The bonus falls back to 200 when missing. stripTrailingZeros followed by
                        // toPlainString prints 200.00 as 200; stripTrailingZeros alone would give
                        // 2E+2.
                        val bonus = promo?.bonusAmount() ?: BigDecimal(200)
                        "Первая покупка от 200\u00a0₽ принесёт бонус ${bonus.stripTrailingZeros().toPlainString()}\u00a0₽. Чтобы его получить, войдите в аккаунт приложения."
                    } else if (promo != null) {
                        val claimStatus = promo.claimStatus
                        if (!promo.isUsed &&
                            !claimStatus.equals("PENDING", ignoreCase = true) &&
                            !claimStatus.equals("CONFIRMED", ignoreCase = true) &&
                            !promo.status.equals("COMPLETED", ignoreCase = true)
                        ) {
                            val bonus = promo.bonusAmount()
                            "Первая покупка от 200\u00a0₽ принесёт бонус ${(bonus ?: BigDecimal(200)).stripTrailingZeros().toPlainString()}\u00a0₽ вместе с кэшбэком."
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }

        // current is read before the pill update below, so current.cashbackPill is still the
        // previous pill when the change analytics compare states.
        val current = _uiState.value
        // The pill is computed only when the cashback state's account id equals the session's id.
        // A null account in the state compares null with an Int and gives false.
        val sameAccount = if (selectedOffer != null) {
            cashbackState.account?.userId == selectedOffer?.userId
        } else {
            false
        }

        // The outcomes are CashbackNone when nothing applies, CashbackLimit when a positive rate
        // exists but the remaining cap is zero or less, Rate when there is no positive amount, and
        // Estimate otherwise. A loading or failed page always gets CashbackNone.
        var pill: CashbackPill = CashbackNone
        if (sameAccount) {
            val pageState = current.page
            if (pageState.error == null && !pageState.isLoading()) {
                val url = current.tab?.url ?: ""
                val state = cashbackState
                val amount = purchaseAmount
                if (state.account != null) {
                    val uri = runCatching { URI(url) }.getOrNull()
                    // Only https URLs with a host count; an unparseable or http URL keeps
                    // CashbackNone.
                    if (uri != null && uri.scheme == "https") {
                        val host = uri.host
                        if (host != null) {
                            val normalizedHost = host.lowercase(Locale.ROOT)
                            if (CommonUtils.isProductPage(normalizedHost, uri.path ?: "")) {
                                // The shop's rate string is parsed leniently, so "5,5%" becomes
                                // 5.5. A string that still does not parse, or a rate of zero or
                                // less, keeps CashbackNone.
                                var rate = state.rates.rateFor(normalizedHost)
                                    .removeSuffix("%")
                                    .replace(',', '.')
                                    .toBigDecimalOrNull()
                                if (rate != null) {
                                    if (rate.signum() <= 0) {
                                        rate = null
                                    }
                                    if (rate != null) {
                                        val remaining = state.limits?.remaining
                                        // Set before the cap check, so a positive rate with
                                        // remaining cap 0 ends as CashbackLimit; a null cap means
                                        // no limit.
                                        pill = CashbackLimit
                                        if (remaining == null || remaining.signum() > 0) {
                                            if (amount != null && amount.signum() > 0) {
                                                // The estimate is amount × rate / 100, truncated to
                                                // whole units, raised to at least 1, then capped by
                                                // the remaining amount. Example: 1500 at 3.5 gives
                                                // 5250.0 / 100 = 52, and with 40 remaining it
                                                // becomes 40. Example: 20 at 2 gives 0, which is
                                                // raised to 1.
                                                var estimate = amount.multiply(rate)
                                                    .divide(BigDecimal(100), 0, RoundingMode.DOWN)
                                                    .max(BigDecimal.ONE)
                                                if (remaining != null) {
                                                    estimate = estimate.min(remaining)
                                                }
                                                // After max(ONE), the value drops below one only
                                                // through a cap below one: remaining 0.50 yields
                                                // 0.50 with two decimals, while 52 keeps scale 0.
                                                if (estimate.signum() > 0) {
                                                    // Amounts below one are shown with kopecks.
                                                    val scaled = estimate.setScale(
                                                        if (estimate < BigDecimal.ONE) 2 else 0,
                                                        RoundingMode.DOWN
                                                    )
                                                    pill = Estimate(scaled)
                                                }
                                            } else {
                                                pill = Rate(rate)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The pill is published before the tooltip and analytics steps, which use the current
        // snapshot captured above rather than this new value.
        _uiState.update { it.copy(cashbackPill = pill) }

        // The tooltip key exists only when the account check passed and there is promo text.
        // selectedOffer is non-null here because sameAccount is false without it.
        val key = if (sameAccount && promoText != null && productUrl != null) {
            Pair(selectedOffer!!.userId, productUrl)
        } else {
            null
        }

        // Any change of key, including to null, cancels the pending publish and the auto-close
        // timer and clears the shown tooltip, so a tooltip never outlives its page or user.
        if (key != pageKey) {
            rateJob?.cancel()
            tooltipJob?.cancel()
            tooltipHost = null
            pageKey = key
            _uiState.update { it.copy(firstPurchaseTooltip = null, firstPurchaseTooltipHost = null) }

            if (key != null) {
                // The host shown with the tooltip comes from the normalized URL; TooltipShown
                // events are matched against this host.
                rateJob = viewModelScope.launch {
                    val shownHost = runCatching { URI(key.second).host }.getOrNull()
                    _uiState.update { it.copy(firstPurchaseTooltip = promoText, firstPurchaseTooltipHost = shownHost) }
                }
            }
        }

        // The analytics host comes from the raw tab URL, lowercased; an unparseable URL gives null
        // and skips both pill events.
        var host: String? = null
        val currentTab = current.tab
        if (currentTab != null) {
            val url = currentTab.url
            if (url != null) {
                host = runCatching { URI(url).host?.lowercase(Locale.ROOT) }.getOrNull()
            }
        }

        // Pill events are sent only when a pill state name exists and no promo text applies.
        val newState = cashbackStateName(pill)
        val previousState = cashbackStateName(current.cashbackPill)
        if (host != null && newState != null && promoText == null) {
            if (shownPills.add(Pair(host, newState))) {
                analytics.track(
                    TrackedEvent(
                        AnalyticsEvent.CASHBACK_PILL_SHOWN,
                        mapOf(
                            AnalyticsParam.HOST to host,
                            AnalyticsParam.STATE to newState,
                            AnalyticsParam.RATES_SOURCE to cashbackState.rates.source
                        )
                    )
                )
            }

            // A change event needs the same host as the previous call and a different, non-null
            // previous state. For example, rate turning into estimate on one host once the amount
            // arrives logs rate to estimate.
            if (host == lastHost && previousState != null && previousState != newState) {
                analytics.track(
                    TrackedEvent(
                        AnalyticsEvent.CASHBACK_PILL_CHANGED,
                        mapOf(
                            AnalyticsParam.HOST to host,
                            AnalyticsParam.FROM to previousState,
                            AnalyticsParam.TO to newState
                        )
                    )
                )
            }
        }

        // Updated on every call, also to null, so leaving a page and coming back does not count as
        // a change on the same host.
        lastHost = host
    }

    /**
     * Maps a pill to its analytics name. CashbackNone has no name, which also suppresses the pill
     * shown, changed and tapped events.
     */
    fun cashbackStateName(pill: CashbackPill): String? {
        return when (pill) {
            CashbackNone -> null
            is Rate -> "rate"
            is Estimate -> "estimate"
            CashbackLimit -> "cap_exhausted"
        }
    }

    /**
     * Closes a popup tab first, otherwise goes back in the tab's WebView history, otherwise pops
     * the navigator to its root.
     */
    fun goBackOrClose() {
        val tabId = _uiState.value.tab?.id
        if (tabId != null && _uiState.value.page.isPopup) {
            // The fullscreen overlay is disposed only when it belongs to this tab, and this
            // happens before the tab's navigator is stopped.
            val tabManager = tooltipController.tabManager
            val overlay = tabManager.chrome
            val shown = overlay.fullscreenSlot.secondary as Overlay?
            if (shown?.tabId == tabId) {
                overlay.dispose()
            }
            tabManager.activeJobs[tabId]?.stop()
            return
        }
        if (tabId != null) {
            // A tab without a WebView holder, or one with no back history, falls through to
            // popToRoot.
            val holder = webViewController.tabManager.webViews[tabId]
            if (holder != null) {
                val webView = holder.webView
                if (webView.canGoBack()) {
                    webView.goBack()
                    return
                }
            }
        }
        (navigator.controller as Navigator).popToRoot()
    }

    /**
     * Clears the tooltip whatever the cause (button or timeout); the close event is logged only if
     * the shown event was logged for the same host.
     */
    fun closeTooltip(via: String) {
        val host = _uiState.value.firstPurchaseTooltipHost
        // With no tooltip host in the UI state, the call does nothing.
        if (host != null) {
            if (tooltipHost == host) {
                analytics.track(
                    TrackedEvent(
                        AnalyticsEvent.CASHBACK_TOOLTIP_CLOSED,
                        mapOf(AnalyticsParam.HOST to host, AnalyticsParam.VIA to via)
                    )
                )
            }
            // When called from the timer itself, cancelling its own job does not stop the rest of
            // this non-suspending function.
            tooltipJob?.cancel()
            tooltipHost = null
            _uiState.update { it.copy(firstPurchaseTooltip = null, firstPurchaseTooltipHost = null) }
        }
    }

    /**
     * Handles each BrowserEvent from the screen; branches that act on a tab do nothing when no tab
     * is active.
     */
    @Throws(URISyntaxException::class)
    fun onEvent(event: BrowserEvent) {
        when (event) {
            is TooltipShown -> {
                val shownHost = _uiState.value.firstPurchaseTooltipHost
                // Logs the shown event once per host. A repeat report for an already recorded host
                // is ignored, as is a report for a host other than the one in the UI state.
                if (shownHost == event.host && tooltipHost != event.host) {
                    val host = event.host
                    tooltipHost = host
                    analytics.track(
                        TrackedEvent(AnalyticsEvent.CASHBACK_TOOLTIP_SHOWN, mapOf(AnalyticsParam.HOST to host))
                    )
                    tooltipJob?.cancel()
                    // The tooltip closes itself after 5 seconds with via "timeout"; a key change
                    // in updateState or an earlier close cancels this timer.
                    tooltipJob = viewModelScope.launch {
                        delay(5_000L)
                        closeTooltip("timeout")
                    }
                }
            }
            is TooltipCloseClicked -> {
                closeTooltip("button")
            }
            AssistantPillClicked -> {
                // Opens the assistant only while there is a chat to resume.
                if (_uiState.value.resumeChat != null) {
                    (navigator.controller as Navigator).navigate(AssistantScreen(true, true))
                }
            }
            AssistantPillClosed -> {
                val tab = _uiState.value.tab
                if (tab != null) {
                    val chat = _uiState.value.resumeChat
                    if (chat != null) {
                        analytics.track(
                            TrackedEvent(
                                AnalyticsEvent.ASSISTANT_CHAT_CLOSED,
                                mapOf(
                                    AnalyticsParam.ENTRY_POINT to "resume_pill_close",
                                    AnalyticsParam.MESSAGES_COUNT to chat.messageCount
                                )
                            )
                        )
                        // The chat is cleared after the close is logged, so the message count sent
                        // is that of the chat being closed.
                        viewModelScope.launch {
                            _uiState.update { it.copy(resumeChat = null) }
                        }
                    }
                }
            }
            is UrlSubmitted -> {
                val url = event.url
                // Links whose host matches the backend host, case-insensitively, go to the session
                // store's link handler instead of the WebView. A URL that fails to parse has a
                // null host and loads normally.
                val host = URI("https://api.app-backend.example").host
                if (runCatching { URI(url).host }.getOrNull().equals(host, ignoreCase = true)) {
                    (navigator.router as SessionStore).handleLink(PushLink(url, null, null, false))
                    return
                }
                pendingJob?.cancel()
                // The active tab is read inside the coroutine when it runs; nothing loads if there
                // is no tab or no WebView.
                pendingJob = viewModelScope.launch {
                    val tabId = _uiState.value.tab?.id ?: return@launch
                    webViewController.tabManager.webViews[tabId]?.webView?.loadUrl(url)
                }
            }
            StopClicked -> {
                val tabId = _uiState.value.tab?.id
                if (tabId != null) {
                    val tabManager = downloadController.tabManager
                    // Stops the WebView, drops the navigator's pending work and sets the page
                    // progress to 1.0.
                    tabManager.webViews[tabId]?.webView?.stopLoading()
                    val controller = tabManager.activeJobs[tabId]
                    if (controller != null) {
                        controller.clearPending()
                        controller.stateFlow.update { it.copy(progress = 1.0f) }
                    }
                }
            }
            ReloadClicked -> {
                val tabId = _uiState.value.tab?.id
                if (tabId != null) {
                    val tabManager = webViewReloader.tabManager
                    // Pending work is cleared before the reload, and the reload is logged with the
                    // button entry point.
                    tabManager.activeJobs[tabId]?.clearPending()
                    tabManager.webViews[tabId]?.webView?.reload()
                    analytics.track(
                        TrackedEvent(AnalyticsEvent.PAGE_RELOAD_TAPPED, mapOf(AnalyticsParam.ENTRY_POINT to "button"))
                    )
                }
            }
            RetryClicked -> {
                val tabId = _uiState.value.tab?.id
                if (tabId != null) {
                    val tabManager = cashbackController.tabManager
                    val controllers = tabManager.activeJobs
                    // The last URL is read before destroyTab. A non-internal URL is queued in
                    // pendingLoads under the tab id; internal pages are not queued.
                    val lastUrl = controllers[tabId]?.currentUrl?.value
                    tabManager.destroyTab(tabId)
                    if (lastUrl != null && !PageUrls.isInternal(lastUrl)) {
                        tabManager.pendingLoads[tabId] = lastUrl
                    }
                    // The controller is looked up again after destroyTab. If it is still
                    // registered, its pending work, current URL and error are cleared and its
                    // progress is reset to 0.
                    val controller = controllers[tabId]
                    if (controller != null) {
                        controller.clearPending()
                        controller.currentUrl.value = null
                        controller.stateFlow.update { it.copy(progress = 0.0f, error = null, errorType = null) }
                    }
                    analytics.track(
                        TrackedEvent(AnalyticsEvent.PAGE_RELOAD_TAPPED, mapOf(AnalyticsParam.ENTRY_POINT to "error_retry"))
                    )
                }
            }
            BackClicked -> {
                goBackOrClose()
            }
            // Unlike back, close first resets the visit monitor and drops any pending URL load.
            CloseClicked -> {
                (visitMonitor.target as VisitMonitor).reset()
                pendingJob?.cancel()
                pendingJob = null
                goBackOrClose()
            }
            CashbackInfoClicked -> {
                (navigator.controller as Navigator).navigate(CashbackInfoScreen.INSTANCE)
            }
            CashbackPillClicked -> {
                val tab = _uiState.value.tab
                // Host parse failures are caught and give null. The tap is logged only when there
                // is both a host and a pill state, but the info screen opens either way.
                val host = tab?.url?.let Details@{
                    try {
                        return@Details URI(it).host?.lowercase(Locale.ROOT)
                    } catch (ignored: Throwable) {
                        return@Details null
                    }
                }
                val state = cashbackStateName(_uiState.value.cashbackPill)
                if (host != null && state != null) {
                    analytics.track(
                        TrackedEvent(
                            AnalyticsEvent.CASHBACK_PILL_TAPPED,
                            mapOf(AnalyticsParam.HOST to host, AnalyticsParam.STATE to state)
                        )
                    )
                }
                (navigator.controller as Navigator).navigate(CashbackInfoScreen.INSTANCE)
            }
            AssistantClicked -> {
                (navigator.controller as Navigator).navigate(AssistantScreen(true, false))
            }
            OfferClicked -> {
                // The product's fields reach the offer screen through the mapping properties at
                // the end of the file, with "browser_page" as the source argument.
                val offer = _uiState.value.product
                if (offer != null) {
                    (navigator.controller as Navigator).navigate(
                        OfferScreen(
                            offer.offerId,
                            offer.title,
                            offer.subtitle,
                            offer.imageUrl,
                            offer.shopName,
                            "browser_page",
                            null,
                            null,
                            offer.shopUrl,
                            offer.position,
                            null,
                            null,
                            offer.link
                        )
                    )
                }
            }
            MenuClicked -> {
                (navigator.controller as Navigator).navigate(MenuScreen.INSTANCE)
            }
            LoginClicked -> {
                (navigator.controller as Navigator).navigate(AuthEmailRoute.INSTANCE)
            }
            PromptConfirmed -> {
                val tabId = _uiState.value.tab?.id
                if (tabId != null) {
                    val controller = paymentController.tabManager.activeJobs[tabId]
                    if (controller != null) {
                        val stateFlow = controller.stateFlow
                        val prompt = stateFlow.value.pendingDialog
                        if (prompt != null) {
                            // The dialog is cleared before acting, so a failing action does not
                            // leave the prompt showing and a second confirm finds nothing to act
                            // on.
                            stateFlow.update { it.copy(pendingDialog = null) }
                            when (prompt) {
                                is BankAppPrompt -> {
                                    // Bank prompts hand the prompt's URL to the navigator to open
                                    // the external app.
                                    val uri = Uri.parse(prompt.url)
                                    controller.openExternalApp(true, uri)
                                }
                                is DownloadPrompt -> {
                                    // The accepted outcome is logged before the download is
                                    // attempted, so a failure below logs both events.
                                    controller.trackEvent(
                                        AnalyticsEvent.DOWNLOAD_PROMPT_ANSWERED,
                                        mapOf(AnalyticsParam.OUTCOME to "accepted")
                                    )
                                    val url = prompt.url
                                    try {
                                        // Slashes and backslashes in the name become underscores,
                                        // so the file lands directly in the public Downloads
                                        // directory. The request carries the prompt's user agent
                                        // and the WebView's cookies for the URL.
                                        val request = DownloadManager.Request(Uri.parse(url))
                                            .setTitle(prompt.name)
                                            .setMimeType(prompt.mime)
                                            .setNotificationVisibility(1)
                                            .setDestinationInExternalPublicDir(
                                                Environment.DIRECTORY_DOWNLOADS,
                                                prompt.name.replace('/', '_').replace('\\', '_')
                                            )
                                        request.addRequestHeader("User-Agent", prompt.userAgent)
                                        CookieManager.getInstance().getCookie(url)?.let {
                                            request.addRequestHeader("Cookie", it)
                                        }
                                        // If the DownloadManager service is unavailable, nothing
                                        // is enqueued and no failure is reported.
                                        controller.context.getSystemService(DownloadManager::class.java)?.enqueue(request)
                                    } catch (e: Throwable) {
                                        // Any throwable while building or enqueueing the request
                                        // logs DOWNLOAD_FAILED with reason "other" and sends the
                                        // message to the tab manager's channel.
                                        controller.trackEvent(
                                            AnalyticsEvent.DOWNLOAD_FAILED,
                                            mapOf(AnalyticsParam.REASON to "other")
                                        )
                                        controller.manager.channel.trySend(
                                            "Не удалось скачать файл. Проверьте подключение и попробуйте ещё раз.")
                                    }
                                }
                                // Other prompts are only cleared.
                                OtherPrompt -> {
                                }
                            }
                        }
                    }
                }
            }
            PromptDismissed -> {
                val tabId = _uiState.value.tab?.id
                if (tabId != null) {
                    val controller = downloadPromptController.tabManager.activeJobs[tabId]
                    if (controller != null) {
                        val stateFlow = controller.stateFlow
                        // Download and bank prompts log a cancelled outcome; every kind of pending
                        // dialog is then cleared.
                        val prompt = stateFlow.value.pendingDialog
                        if (prompt is DownloadPrompt) {
                            controller.trackEvent(
                                AnalyticsEvent.DOWNLOAD_PROMPT_ANSWERED,
                                mapOf(AnalyticsParam.OUTCOME to "cancelled")
                            )
                        } else if (prompt is BankAppPrompt) {
                            controller.trackEvent(
                                AnalyticsEvent.BANK_APP_REDIRECT_FINISHED,
                                mapOf(
                                    AnalyticsParam.BANK to PageController.bankName(prompt.scheme),
                                    AnalyticsParam.OUTCOME to "cancelled"
                                )
                            )
                        }
                        stateFlow.update { it.copy(pendingDialog = null) }
                    }
                }
            }
            MessageShown -> {
                _uiState.update { it.copy(message = null) }
            }
            // Clearing the repository's last error flows back through the init collector and
            // clears linkFailure in the UI state.
            LinkFailureShown -> {
                (linkFailures.target as BrowserRepository).lastError.value = null
            }
            NoticeDismissed -> {
                // Clears the notice at its source, the rate repository's state flow.
                rateRepository.repository.stateFlow.value = null
            }
            PurchaseWindowShown -> {
                val window = _uiState.value.purchaseCongrats
                if (window != null) {
                    // Logs the shown event once per (account, order) window; repeated shown events
                    // for the same window add nothing.
                    if (shownPurchaseWindows.add(Pair(window.accountId, window.orderKey))) {
                        analytics.track(
                            TrackedEvent(
                                AnalyticsEvent.PURCHASE_WINDOW_SHOWN,
                                mapOf(
                                    AnalyticsParam.TRIGGER to "sighted",
                                    AnalyticsParam.KIND to "congrats",
                                    AnalyticsParam.HAS_AMOUNT to (window.amount != null),
                                    AnalyticsParam.HAS_BONUS_LINE to (window.bonusLine() != null)
                                )
                            )
                        )
                    }
                }
            }
            is PurchaseWindowClosed -> {
                val window = _uiState.value.purchaseCongrats
                if (window != null) {
                    // The close is logged only if the shown event was logged. Removing the pair
                    // means showing the same window again would log it again.
                    if (shownPurchaseWindows.remove(Pair(window.accountId, window.orderKey))) {
                        analytics.track(
                            TrackedEvent(
                                AnalyticsEvent.PURCHASE_WINDOW_CLOSED,
                                mapOf(
                                    AnalyticsParam.KIND to "congrats",
                                    AnalyticsParam.ACTION to event.action,
                                    AnalyticsParam.HAS_BONUS_LINE to (window.bonusLine() != null)
                                )
                            )
                        )
                    }
                    val accountId = window.accountId
                    val orderKey = window.orderKey
                    val queue = eventSink.target as PurchaseWindowQueue
                    // Only the window at the head of the queue is dismissed; the next one becomes current.
                    synchronized(queue) {
                        // A close whose window is no longer the head of the queue, for example
                        // after another close already removed it, changes nothing. The lock is the
                        // queue object itself.
                        val first = queue.windows.firstOrNull()
                        if (first == null || first.accountId != accountId || first.orderKey != orderKey) {
                            // This return exits onEvent, not just the synchronized block.
                            return
                        }
                        queue.windows.removeFirst()
                        // Publishing the new head, or null when the queue is empty, makes the
                        // collector in init show the next window.
                        queue.currentState.value = queue.windows.firstOrNull()
                    }
                }
            }
        }
    }
}

// The names this screen gives the parts of the state and holders it is built with.
// The URL bus's state slot is read as the page's purchase amount; anything else there means no amount.
private val PriceMonitor.prices: Flow<BigDecimal?> get() = (sharedEvents as StateFlow<*>).map { it as? BigDecimal }
// window.open targets load in the same tab (WebViewCreator's NativeWindowLink), so no tab is a popup.
private val PageState.isPopup: Boolean get() = false
private val CashbackState.promoHidden: Boolean get() = firstPurchaseDetected
private val PurchaseSetting.isUsed: Boolean get() = isClaimed
private val app.browser.product.BrowserProduct.offerId get() = id
private val app.browser.product.BrowserProduct.title get() = name
private val app.browser.product.BrowserProduct.subtitle get() = url
private val app.browser.product.BrowserProduct.shopName get() = price
private val app.browser.product.BrowserProduct.shopUrl get() = rating
private val app.browser.product.BrowserProduct.position get() = reviews
private val app.browser.product.BrowserProduct.link get() = brand
/**
 * Both holder types expose their tab manager as repository, which the event handlers use for
 * activeJobs, webViews, pendingLoads and destroyTab.
 */
private val TabUseCase.tabManager get() = repository
private val TabActions.tabManager get() = repository
/**
 * Session ids are Ints; sameAccount compares them with the cashback account's userId.
 */
private val Session.userId: Int get() = id
private val CashbackState.rates: ShopRates get() = shopRates
private val CashbackState.limits: Wallet? get() = wallet
/**
 * Remaining lifetime cap; null means no cap, so estimates go through uncapped.
 */
private val Wallet.remaining: BigDecimal? get() = remainingLifetimeCap
private val CashbackState.hasPurchases: Boolean get() = firstPurchaseDetected
private val CashbackState.promos: List<PurchaseSetting> get() = tasks
private val PurchaseSetting.code: String get() = kind
private val PurchaseSetting.claimStatus: String? get() = accrualStatus
/**
 * Bonus in rubles; null falls back to 200 in the promo text.
 */
private fun PurchaseSetting.bonusAmount(): BigDecimal? = rewardRub
/**
 * windows is the mutable queue and currentState the flow exposed as current; PurchaseWindowClosed
 * changes both under the queue's lock.
 */
private val PurchaseWindowQueue.windows get() = queue
private val PurchaseWindowQueue.currentState get() = current
private val PurchaseCongrats.amount: BigDecimal? get() = estimate
private fun PurchaseCongrats.bonusLine(): String? = bonusMessage()
/**
 * The hub's first element is used as the Navigator and the second as the SessionStore, as cast in
 * onEvent.
 */
private val NavigationHub.controller get() = first
private val NavigationHub.router get() = second
