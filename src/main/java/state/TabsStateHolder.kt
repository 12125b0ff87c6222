package state

import app.browser.data.TabStore
import app.browser3.Tab
import app.browser3.Tabs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

public class TabsStateHolder(val tabs: TabStore) {
    /**
     * Read on each access, so it always reflects the store's current tabsScope.
     */
    @get:JvmName("tabsState")
    val tabsFlow: StateFlow<Tabs> get() = tabs.tabsScope

    /** The tabs and the active tab id, as the tabs screen reads them. */
    fun getTabsFlow(): StateFlow<Tabs> = tabs.tabsScope

    /** The same state for the home screen's collector. */
    fun observe(): Flow<Tabs> = tabs.tabsScope

    /** The active tab, each time it changes. */
    fun activeTab(): Flow<Tab?> = tabs.tabsScope.map { it.getActiveTab() }.distinctUntilChanged()
}
