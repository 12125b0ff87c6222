package app.webview

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Whether each tab may show its page banner (page-banner.js, read by TabManager.loadPageBanner):
 * the user can close it for a page, and every new page of the tab shows it again.
 */
class PageBanners {
    private val hidden = MutableStateFlow<Set<String>>(emptySet())

    /** The tabs whose banner is closed. */
    val closedTabs: StateFlow<Set<String>> = hidden.asStateFlow()

    fun setVisible(tabId: String, visible: Boolean) {
        hidden.update { if (visible) it - tabId else it + tabId }
    }
}
