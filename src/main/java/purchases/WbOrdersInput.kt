package purchases

import java.math.BigDecimal

/**
 * Входные данные одного разбора: сырой JSON, вкладка и перенесённые
 * с прошлого шага сумма и способ оплаты.
 */
data class WbOrdersInput(
    val raw: String,
    val tabId: String?,
    val carriedAmount: BigDecimal?,
    val carriedPayment: String?,
)
