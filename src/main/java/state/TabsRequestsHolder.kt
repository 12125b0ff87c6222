package state

import app.browser.data.Counter
import app.browser.data.TabStore
import app.browser3.Tab
import app.browser3.Tabs

/**
 * Pairs the tab store with the request counter without the page manager. [kind] 0 opens new
 * tabs, 1 switches tabs (the two roles ServiceFactory2 builds it in); each handled request is
 * counted.
 */
public class TabsRequestsHolder(
    val tabs: TabStore,
    val requests: Counter,
    val kind: Int = 0,
) {
    /** Appends a fresh tab, makes it active and stores both. */
    fun createTab(): Tab {
        val tab = Tab()
        val current = tabs.tabsFlow.value
        tabs.tabsFlow.value = Tabs(current.tabs + tab, tab.id)
        tabs.updateTabs(tab.id, listOf(tab))
        requests.increment()
        return tab
    }

    /** Makes [tabId] the active tab; null when no such tab is open. */
    fun setActiveTab(tabId: String): Tab? {
        val current = tabs.tabsFlow.value
        val tab = current.tabs.firstOrNull { it.id == tabId } ?: return null
        tabs.tabsFlow.value = current.copy(activeTabId = tab.id)
        tabs.updateTabs(tab.id, emptyList())
        requests.increment()
        return tab
    }
}
