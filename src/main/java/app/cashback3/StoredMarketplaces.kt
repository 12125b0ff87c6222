/*
 * Holds the connected, blocked and account-id marketplace data as a serializable value whose
 * fields default to empty when missing.
 */
package app.cashback3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.misaria.android.shared.cashback.data.CashbackSettingsStore.StoredMarketplaces")
internal data class StoredMarketplaces(
    val connected: Set<String> = emptySet(),
    val accountIds: Map<String, String> = emptyMap(),
    val blocked: Set<String> = emptySet()
)
