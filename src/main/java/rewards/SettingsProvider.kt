package rewards

import app.cashback3.PurchaseSyncService

internal class SettingsProvider(
    private val repository: PurchaseSyncService,
) {
    /**
     * Read on each access, so it reflects the service's current settings.
     */
    val settings get() = repository.settings
}
