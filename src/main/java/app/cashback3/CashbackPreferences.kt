/*
 * Reads and writes cashback state in one Preferences DataStore. Each load takes a single snapshot
 * through data.first() and uses a default for a missing key: false, an empty set, an empty object
 * or 0. Per-card values sit under keys that CardPreferenceKeys builds from the card id, so cards
 * never share entries. Marketplace connections are stored as JSON that names KnownApp entries by
 * their enum name. Rates are a JSON string-to-string map, and their timestamp is kept under a
 * separate key.
 */
package app.cashback3

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.cashback.model.AppConfig
import app.cashback.model.FirstPurchaseBonusMarkers
import app.cashback.model.KnownApp
import app.cashback.model.MarketplaceConnections
import app.cashback.model.ShopRates
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import prefkeys.CardPreferenceKeys

// Persistence for cashback settings: the card-issue, guest-purchase-reporting and final-check
// toggles, per-card flags and marketplace connections, and the cached shop rates.
class CashbackPreferences(val preferences: DataStore<Preferences>) {
    /**
     * Toggles that are missing read as false, so an empty store yields an AppConfig with all three
     * switched off.
     */
    suspend fun loadSettings(): AppConfig {
        val values = preferences.data.first()
        return AppConfig(
            values[cardIssueEnabled] ?: false,
            values[guestPurchaseReportingEnabled] ?: false,
            values[finalCheckEnabled] ?: false
        )
    }

    /**
     * Each marker is true only when its exact literal is in the stored set. For example, a set of
     * just "awaiting" gives true, false, false. Any other strings in the set are ignored.
     */
    suspend fun loadCardFlags(cardId: Int): FirstPurchaseBonusMarkers {
        val flags = preferences.data.first()[CardPreferenceKeys.bonusMarkersKey(cardId)] ?: emptySet()
        return FirstPurchaseBonusMarkers(
            flags.contains("awaiting"),
            flags.contains("capShown"),
            flags.contains("creditedShown")
        )
    }

    suspend fun loadCardFlag(cardId: Int): Boolean =
        preferences.data.first()[CardPreferenceKeys.cardFlagKey(cardId)] ?: false

    suspend fun loadHiddenDeclinedCards(): Set<String> =
        preferences.data.first()[hiddenDeclinedCards] ?: emptySet()

    /**
     * Reads this card's marketplace connections. It returns an empty MarketplaceConnections when
     * the key is absent.
     */
    suspend fun loadShopRates(cardId: Int): MarketplaceConnections {
        val raw = preferences.data.first()[CardPreferenceKeys.marketplaceConnectionsKey(cardId)]
            ?: return MarketplaceConnections()
        // Any failure inside this block, such as malformed JSON, gives an empty
        // MarketplaceConnections instead of throwing.
        return runCatching {
            val stored = Json.decodeFromString(StoredMarketplaces.serializer(), raw)
            // Names that match no KnownApp entry are dropped. For accountIds the value is dropped
            // together with its name.
            MarketplaceConnections(
                connected = stored.connected.mapNotNull { name ->
                    KnownApp.entries.find { it.name == name }
                }.toSet(),
                accountIds = stored.accountIds.mapNotNull { (name, value) ->
                    KnownApp.entries.find { it.name == name }?.let { it to value }
                }.toMap(),
                blocked = stored.blocked.mapNotNull { name ->
                    KnownApp.entries.find { it.name == name }
                }.toSet()
            )
        }.getOrNull() ?: MarketplaceConnections()
    }

    /**
     * Writes enum names, which matches the name lookup in loadShopRates. It replaces any earlier
     * JSON stored for this card.
     */
    suspend fun saveShopRates(cardId: Int, shops: MarketplaceConnections) {
        val stored = StoredMarketplaces(
            connected = shops.connected.map { it.name }.toSet(),
            accountIds = shops.accountIds.mapKeys { it.key.name },
            blocked = shops.blocked.map { it.name }.toSet()
        )
        preferences.edit {
            it[CardPreferenceKeys.marketplaceConnectionsKey(cardId)] =
                Json.encodeToString(StoredMarketplaces.serializer(), stored)
        }
    }

    suspend fun loadCardSet(cardId: Int): Set<String> =
        preferences.data.first()[CardPreferenceKeys.cardSetKey(cardId)] ?: emptySet()

    /**
     * Replaces the whole stored set for the card and does not merge with what is already there.
     */
    suspend fun saveCardSet(cardId: Int, set: Set<String>) {
        preferences.edit { it[CardPreferenceKeys.cardSetKey(cardId)] = set }
    }

    /**
     * Both keys come from the same snapshot. A missing or undecodable rates string gives an empty
     * map. The timestamp defaults to 0 whether or not the rates decoded.
     */
    suspend fun loadRatesCache(): ShopRates {
        val values = preferences.data.first()
        val rates = values[shopRates]?.let { raw ->
            runCatching { Json.decodeFromString(ratesSerializer, raw) }.getOrNull()
        } ?: emptyMap()
        val updatedAt = values[shopRatesUpdatedAt] ?: 0L
        return ShopRates(rates, updatedAt)
    }

    companion object {
        val cardIssueEnabled = booleanPreferencesKey("cashback_card_issue_enabled")
        val guestPurchaseReportingEnabled = booleanPreferencesKey("cashback_guest_purchase_reporting_enabled")
        val finalCheckEnabled = booleanPreferencesKey("cashback_final_check_enabled")
        val hiddenDeclinedCards = stringSetPreferencesKey("cashback_hidden_declined_cards")
        val shopRates = stringPreferencesKey("cashback_shop_rates")
        val shopRatesUpdatedAt = longPreferencesKey("cashback_shop_rates_updated_at")
        /**
         * Used by loadRatesCache to decode the stored rates JSON into a String-to-String map.
         */
        val ratesSerializer = MapSerializer(String.serializer(), String.serializer())
    }
}
