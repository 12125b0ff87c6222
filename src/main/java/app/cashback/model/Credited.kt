/*
 * A Result case that carries the credited amount as BigDecimal.
 */
package app.cashback.model

import java.math.BigDecimal

data class Credited(val amount: BigDecimal) : Result
