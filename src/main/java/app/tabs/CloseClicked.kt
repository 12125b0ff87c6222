package app.tabs

/**
 * Event triggered when a close button on a tab is clicked.
 *
 * @property tabId The identifier of the tab to close.
 */
data class CloseClicked(
    val tabId: String,
) : TabsEvent
