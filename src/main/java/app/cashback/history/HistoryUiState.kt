/*
 * Holds one CashbackState as an immutable data class compared by value.
 */
package app.cashback.history

import app.cashback.model.CashbackState

data class HistoryUiState(
    val data: CashbackState,
)
