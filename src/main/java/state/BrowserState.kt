package state

import app.browser.data.Counter
import app.browser.data.TabStore
import app.browser.data.TabWriteAction
import app.browser.data.replaceFromImport
import app.browser.data.submit
import app.browser3.Tab
import app.browser3.Tabs
import app.webview.TabManager

/**
 * Groups the tab store, page manager and request counter so they travel together. [kind] 1
 * closes one tab, 0 closes all of them (the two roles ServiceFactory2 builds it in).
 */
public class BrowserState(
    val tabs: TabStore,
    val pages: TabManager,
    val requests: Counter,
    val kind: Int = 0,
) {
    /** What closing a tab left active; [wasLast] when the closed tab was the only one (a fresh tab replaced it). */
    data class ClosedTab(val tab: Tab, val wasLast: Boolean)

    /**
     * Closes [tabId]: its page goes, its row is deleted, and a neighbour becomes active when it was
     * the active one. Closing the only tab leaves a fresh one. Null when no such tab is open.
     */
    fun closeTab(tabId: String): ClosedTab? {
        val current = tabs.tabsFlow.value
        val index = current.tabs.indexOfFirst { it.id == tabId }
        if (index < 0) return null
        pages.closeTab(tabId)
        tabs.writer.channel.submit(TabWriteAction(tabs, tabId, 0))
        val rest = current.tabs.filterIndexed { i, _ -> i != index }
        requests.increment()
        if (rest.isEmpty()) {
            val fresh = Tab()
            tabs.tabsFlow.value = Tabs(listOf(fresh), fresh.id)
            tabs.updateTabs(fresh.id, listOf(fresh))
            return ClosedTab(fresh, wasLast = true)
        }
        val active = if (current.activeTabId == tabId) rest[minOf(index, rest.size - 1)] else current.getActiveTab() ?: rest.last()
        tabs.tabsFlow.value = Tabs(rest, active.id)
        tabs.updateTabs(active.id, emptyList())
        return ClosedTab(active, wasLast = false)
    }

    /** Closes every tab and leaves one fresh tab, which it returns. */
    fun closeAllTabs(): Tab {
        pages.clearAll()
        val store = tabs.store
        // Every row goes before the fresh tab is written; the writer runs them in this order.
        tabs.writer.channel.submit { store.replaceFromImport(emptyList()) }
        val fresh = Tab()
        tabs.tabsFlow.value = Tabs(listOf(fresh), fresh.id)
        tabs.updateTabs(fresh.id, listOf(fresh))
        requests.increment()
        return fresh
    }
}
