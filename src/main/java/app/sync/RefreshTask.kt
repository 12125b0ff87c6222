/*
 * Runs one per-account cleanup or refresh step chosen by mode, with argument as the id the step
 * works on. Each branch takes one dependency from AccountDataCleaner and casts it to the type it
 * needs: mode 0 syncs pages, 1 removes purchase-flow entries, 2 edits an order-refresh preference
 * key, 3 removes four cashback keys and any other mode removes the card-application key.
 */
package app.sync

import app.api.ApiFactory
import app.browser.data.PreferenceEditSuspend
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.cashback3.CashbackPreferences as CashbackStore
import app.gating.NotificationGate as WorkSpecHandle
import app.purchase.PageSync
import app.purchase.PurchaseFlowRepository
import prefkeys.CardPreferenceKeys

class RefreshTask(
    private val mode: Int,
    private val deps: AccountDataCleaner,
    private val argument: Int
) {
    suspend fun run() {
        // Any mode other than 0 to 3, negative ones included, falls to the last branch.
        when (mode) {
            0 -> {
                val processor = deps.processor as PageSync
                processor.syncPages(argument)
            }
            1 -> {
                val taskExecutor = deps.taskExecutor as PurchaseFlowRepository
                taskExecutor.removeEntries(argument)
            }
            2 -> {
                val foreground = deps.foregroundProcessor as ApiFactory
                // For argument 42 the key is "order_refresh_42_", trailing underscore included.
                val key = "order_refresh_${argument}_"
                @Suppress("UNCHECKED_CAST")
                (foreground.target as DataStore<Preferences>).edit(PreferenceEditSuspend(key, null, 1) as suspend (MutablePreferences) -> Unit)
            }
            3 -> {
                val database = deps.database as CashbackStore
                // Each dependency is cast to a concrete type; a mismatched dependency throws
                // ClassCastException.
                // The account's cashback markers: first-purchase markers and flag, marketplace
                // connections and card set.
                database.preferences.edit {
                    it.remove(CardPreferenceKeys.bonusMarkersKey(argument))
                    it.remove(CardPreferenceKeys.cardFlagKey(argument))
                    it.remove(CardPreferenceKeys.marketplaceConnectionsKey(argument))
                    it.remove(CardPreferenceKeys.cardSetKey(argument))
                }
            }
            else -> {
                // The key is built from the argument the same way: argument 7 gives
                // "card_application_7".
                val workSpecDao = deps.workSpecDao as WorkSpecHandle
                // The account's card application.
                workSpecDao.dataStore.edit { it.remove(stringPreferencesKey("card_application_$argument")) }
            }
        }
    }
}
