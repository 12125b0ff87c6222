package rewards

import app.cashback3.PurchaseSyncService

/**
 * Holds the purchase sync service and exposes nothing from it.
 */
class TaskRepositoryHolder(
    private val repository: PurchaseSyncService,
)
