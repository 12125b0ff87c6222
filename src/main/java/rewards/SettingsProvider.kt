/*
 * Exposes the sync service's settings, read again on each access.
 */
package rewards

import app.cashback3.PurchaseSyncService

class SettingsProvider(
    private val connector: PurchaseSyncService,
) {
    val settings get() = connector.settings
}
