/*
 * Builds DataStore keys whose names end in the account id, so each account's first-purchase
 * markers, card flags and marketplace connections are stored under separate entries.
 */
package prefkeys

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/** Preference keys kept per account id (first-purchase markers, card flags, marketplace connections). */
object CardPreferenceKeys {
    /**
     * For example accountId 42 gives the string-set key "cashback_first_purchase_markers_42".
     */
    fun bonusMarkersKey(accountId: Int): Preferences.Key<Set<String>> =
        stringSetPreferencesKey("cashback_first_purchase_markers_$accountId")

    fun cardFlagKey(accountId: Int): Preferences.Key<Boolean> =
        booleanPreferencesKey("cashback_first_purchase_detected_$accountId")

    /**
     * This is a single string key, so the whole connections value is read and written as one
     * entry.
     */
    fun marketplaceConnectionsKey(accountId: Int): Preferences.Key<String> =
        stringPreferencesKey("cashback_marketplace_connections_$accountId")

    fun cardSetKey(accountId: Int): Preferences.Key<Set<String>> =
        stringSetPreferencesKey("cashback_card_set_$accountId")
}
