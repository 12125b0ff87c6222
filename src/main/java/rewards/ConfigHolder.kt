package rewards

import app.cashback3.PurchaseSyncService

/**
 * Restores the cashback state kept from the last load (the reminder worker runs it before it
 * reads the state).
 */
class ConfigHolder(
    private val repository: PurchaseSyncService,
) {
    suspend operator fun invoke() {
        repository.restore()
    }
}
