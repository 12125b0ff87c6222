/*
 * UI state for the cards screen: cashback data, a busy flag and an optional error message.
 */
package app.cards.state

import app.cashback.model.CashbackData
import app.cashback.routes.ErrorMessage

data class CardsUiState(
    val data: CashbackData,
    val busy: Boolean,
    val message: ErrorMessage?,
)
