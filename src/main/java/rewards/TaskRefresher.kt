package rewards

import app.cashback3.PurchaseSyncService

/**
 * Re-syncs settings from the service without logging.
 */
internal class TaskRefresher(
    private val repository: PurchaseSyncService,
) {
    suspend fun refresh() {
        repository.syncSettings(log = false)
    }
}
