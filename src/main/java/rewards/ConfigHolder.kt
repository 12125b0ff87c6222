package rewards

import app.cashback3.PurchaseSyncService

/**
 * Holds the purchase sync service and exposes nothing from it.
 */
internal class ConfigHolder(
    private val repository: PurchaseSyncService,
)
