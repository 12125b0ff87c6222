package state

import app.browser.data.Counter
import app.browser.data.TabStore
import app.webview.TabManager

/**
 * Groups the tab store, page manager and request counter so they travel together.
 */
public class BrowserState(
    val tabs: TabStore,
    val pages: TabManager,
    val requests: Counter,
)
