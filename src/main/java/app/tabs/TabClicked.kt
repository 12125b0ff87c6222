package app.tabs

/**
 * Event triggered when a tab is clicked.
 *
 * @property tabId The identifier of the clicked tab.
 */
data class TabClicked(
    val tabId: String,
) : TabsEvent
