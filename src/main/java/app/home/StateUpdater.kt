package app.home

import androidx.lifecycle.viewModelScope
import app.browser3.Tabs
import kotlin.coroutines.Continuation
import app.browser3.SubmitRequest as UrlRequest
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.model.LoadStatus
import app.incoming.PushLink
import app.lambdas.SessionStore
import java.net.URI
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.browser3.ResolveSource
import app.browser3.SourceInput
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.ShopInfo
import app.tabs.TabsRoute

/**
 * Keeps the pager in step with the browser: an empty tab id when no tab is active, and pageOpen is
 * false when the active tab has a null or empty URL.
 */
internal fun MainViewModel.updateTabs(tabs: Tabs) {
    state.update {
        it.copy(
            tabId = tabs.getActiveTab()?.id.orEmpty(),
            tabCount = tabs.tabs.size,
            pageOpen = !tabs.getActiveTab()?.url.isNullOrEmpty(),
        )
    }
}

internal fun MainViewModel.updateSearches(searches: List<String>) {
    state.update { it.copy(searches = searches) }
}

internal fun MainViewModel.updateCashback(state: CashbackState) {
    this.state.update {
        it.copy(
            wallet = state.wallet,
            walletCached = state.loads[CashbackSection.WALLET]?.status == LoadStatus.CACHED,
            shopRates = state.shopRates,
        )
    }
}

/**
 * A null message clears any earlier link failure.
 */
internal fun MainViewModel.updateLinkFailure(message: String?) {
    state.update { it.copy(linkFailure = message) }
}

internal fun MainViewModel.openUrl(request: UrlRequest) {
    val url = request.url
    val companyHost = URI("https://api.shop-helper.example").host
    // Links on the app's own API host go to the link router; anything else replaces the running navigation job
    if (url.isSameHost(companyHost)) {
        (settings.secondary as SessionStore).handleLink(PushLink(url, null, null, false))
        return
    }
    // Cancels the previous navigation so an older open cannot finish after a newer one.
    job?.cancel(null)
    // Short links are resolved first; a failure is published as the repository's last error.
    val source = when (request.source) {
        SourceInput.TEXT -> ResolveSource.ADDRESS_BAR
        SourceInput.CARD -> ResolveSource.ASSISTANT
        SourceInput.DEEP_LINK -> ResolveSource.DEEP_LINK
    }
    job = viewModelScope.launch { repository.submit(url, source) }
}

/** True when this URL parses and its host is [host], in any letter case. */
private fun String.isSameHost(host: String): Boolean =
    runCatching { URI(this).host }.getOrNull()?.equals(host, ignoreCase = true) == true

/**
 * Applies one value of one of MainViewModel's six sources to its state; [index] is the source:
 * 0 the tabs, 1 the last link failure, 2 the cashback state, 3 the pending notice,
 * 4 a queued URL to open, 5 the recent searches.
 */
class StateCollector(
    private val viewModel: MainViewModel,
    @Suppress("unused") private val completion: Continuation<*>?,
    private val index: Int,
) : suspend (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(value: Any?) {
        when (index) {
            0 -> viewModel.updateTabs(value as Tabs)
            1 -> viewModel.updateLinkFailure(value as String?)
            2 -> viewModel.updateCashback(value as CashbackState)
            3 -> viewModel.state.update { it.copy(notice = value) }
            4 -> viewModel.openUrl(value as UrlRequest)
            else -> viewModel.updateSearches(value as List<String>)
        }
    }
}

/**
 * The home screen's events: a submitted address or a tapped marketplace tile is queued on the
 * browser's URL channel (source 4 above opens it); HomeScreen navigates on.
 */
fun MainViewModel.onEvent(event: UiEvent) {
    when (event) {
        is AddressSubmitted -> dispatcherProvider.submit(event.url, SourceInput.TEXT)
        is ShopClicked -> {
            // A known shop's tap is reported, with whether its tile shows a rate.
            ShopInfo.forHost(event.host)?.let { shop ->
                val hasRate = !state.value.shopRates?.rateFor(event.host).isNullOrEmpty()
                session.track(
                    AnalyticsEvent(
                        AnalyticsEventType.QUICK_SITE_TAPPED,
                        mapOf(AnalyticsKey.SHOP to shop.slug, AnalyticsKey.ENTRY_POINT to event.entryPoint, AnalyticsKey.HAS_RATE to hasRate),
                    ),
                )
            }
            dispatcherProvider.submit("https://" + event.host, SourceInput.TEXT)
        }
        else -> Unit
    }
}

/**
 * The home route's destination: [MainScreen.content] over MainViewModel's state. As the home
 * events' handler in app/actions/ActionDispatcher does, an opened address or marketplace goes on to
 * the browser page and the tabs button to the tabs sheet, through [navigate]. As a notification's link
 * does, the page comes first and the address is handed over after, so a login link on the app's own
 * API host ends on the email sign-in its link router goes to.
 */
@Composable
fun HomeScreen(modifier: Modifier?, viewModel: MainViewModel = hiltViewModel(), navigate: (Any) -> Unit = {}) {
    val uiState by viewModel.uiState.collectAsState()
    Box(modifier = modifier ?: Modifier) {
        MainScreen.content(uiState, true) { event ->
            when (event) {
                is AddressSubmitted, is ShopClicked -> navigate(BrowserRoute)
                TabsClicked -> navigate(TabsRoute)
            }
            viewModel.onEvent(event)
        }
    }
}
