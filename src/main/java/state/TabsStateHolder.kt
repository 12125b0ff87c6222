package state

import app.browser.data.TabStore
import kotlinx.coroutines.flow.StateFlow

public class TabsStateHolder(val tabs: TabStore) {
    /**
     * Read on each access, so it always reflects the store's current tabsScope.
     */
    val tabsFlow: StateFlow<*> get() = tabs.tabsScope
}
