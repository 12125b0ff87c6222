package app.tabs

import app.browser.BrowserTab

/**
 * UI state for the tabs screen.
 *
 * @property tabs The list of tabs to display.
 * @property activeTabId The identifier of the currently active tab.
 */
data class TabsUiState(
    val tabs: List<BrowserTab> = emptyList(),
    val activeTabId: String = "",
)
