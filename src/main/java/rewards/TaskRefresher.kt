package rewards

import app.cashback3.PurchaseSyncService

/**
 * Re-syncs settings from the service without logging.
 */
class TaskRefresher(
    private val connector: PurchaseSyncService,
) {
    suspend fun refresh() {
        connector.syncSettings(log = false)
    }

    /** Reloads everything; [force] as a pull to refresh asks it. */
    suspend fun refresh(force: Boolean) {
        connector.syncSettings(log = force)
    }

    /** Appends the history page after the last one loaded (the history list's "show more"). */
    suspend fun loadMoreHistory() = connector.loadHistory(connector.state.value.historyPage + 1)
}
