/*
 * One cashback history entry with a BigDecimal amount; date, status and id may be null.
 */
package app.cashback.model

import java.math.BigDecimal

data class CashbackOperation(
    val category: String,
    val title: String,
    val amount: BigDecimal,
    val datetime: String?,
    val status: String?,
    val id: String?
)
