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
}
