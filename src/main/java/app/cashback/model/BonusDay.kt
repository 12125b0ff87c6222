/*
 * One numbered bonus day with its amount, status text and current flag.
 */
package app.cashback.model

import java.math.BigDecimal

data class BonusDay(
    val number: Int,
    val amount: BigDecimal,
    val status: String,
    val isCurrent: Boolean,
)
