package app.browser3

/**
 * The active tab as the assistant screen shows it (AssistantUiState.activePage): the assistant's
 * tab updater stores the tab itself there, so the page is the tab under the assistant's name.
 */
typealias BrowserPage = Tab
