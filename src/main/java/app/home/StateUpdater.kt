package app.home

import androidx.lifecycle.viewModelScope
import app.browser3.ContentKind
import app.browser3.Tabs
import app.browser3.UrlRequest
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.model.LoadStatus
import app.navigation.NavigationTarget
import java.net.URI
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Keeps the pager in step with the browser: an empty tab id when no tab is active, and pageOpen is
 * false when the active tab has a null or empty URL.
 */
internal fun MainViewModel.updateTabs(tabs: Tabs) {
    pager.update {
        it.copy(
            tabId = tabs.activeTab?.id.orEmpty(),
            tabCount = tabs.items.size,
            pageOpen = !tabs.activeTab?.url.isNullOrEmpty(),
        )
    }
}

internal fun MainViewModel.updateSearches(searches: List<String>) {
    pager.update { it.copy(searches = searches) }
}

internal fun MainViewModel.updateCashback(state: CashbackState) {
    pager.update {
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
    pager.update { it.copy(linkFailure = message) }
}

internal fun MainViewModel.openUrl(request: UrlRequest) {
    val url = request.url
    val companyHost = URI("https://api.shopperapp.example").host
    // Links on the app's own API host are shown as text; anything else replaces the running navigation job
    if (url.isSameHost(companyHost)) {
        settings.secondary.navigate(NavigationTarget(url, ContentKind.TEXT, null, false, "remote"))
        return
    }
    // Cancels the previous navigation so an older open cannot finish after a newer one.
    scope?.cancel()
    scope = viewModelScope.launch { navigation.open(url) }
}
