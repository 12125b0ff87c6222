/*
 * Bundles cashback data, busy and submitted flags, and an optional error message.
 */
package cashback.withdraw

import app.cashback.model.CashbackState
import app.cashback.routes.ErrorMessage

data class WithdrawUiState(
	val data: CashbackState,
	val busy: Boolean,
	val submitted: Boolean,
	val message: ErrorMessage?
)
