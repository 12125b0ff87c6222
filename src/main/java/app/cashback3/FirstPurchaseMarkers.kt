package app.cashback3

import androidx.datastore.preferences.core.edit
import app.cashback.model.FirstPurchaseBonusMarkers
import prefkeys.CardPreferenceKeys

/**
 * The first-purchase congratulation markers of each account, one string set per account in the
 * cashback preferences (read as CashbackPreferences.loadCardFlags reads them).
 */
class FirstPurchaseMarkers(private val preferences: CashbackPreferences) {
    suspend fun load(accountId: Int): FirstPurchaseBonusMarkers = preferences.loadCardFlags(accountId)

    suspend fun save(accountId: Int, markers: FirstPurchaseBonusMarkers) {
        val flags = buildSet {
            if (markers.awaiting) add("awaiting")
            if (markers.capShown) add("capShown")
            if (markers.creditedShown) add("creditedShown")
        }
        preferences.preferences.edit { it[CardPreferenceKeys.bonusMarkersKey(accountId)] = flags }
    }
}
