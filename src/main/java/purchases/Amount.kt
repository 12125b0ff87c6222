/*
 * Pairs a domain with a BigDecimal value and a Long at.
 */
package purchases

import java.math.BigDecimal

data class Amount(val domain: String, val value: BigDecimal, val at: Long)
