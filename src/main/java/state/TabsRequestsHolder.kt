package state

import app.browser.data.Counter
import app.browser.data.TabStore

/**
 * Pairs the tab store with the request counter without the page manager.
 */
public class TabsRequestsHolder(
    val tabs: TabStore,
    val requests: Counter,
)
