/*
 * Task event carrying the cashback card the user chose to hide.
 */
package app.cashback2

import app.cashback.model.CashbackCard

data class HideCardClicked(val card: CashbackCard) : TaskEvent
