/*
 * Carries a fixed amount as one Calculation case, kept as BigDecimal.
 */
package app.browser.product

import java.math.BigDecimal

data class Estimate(val amount: BigDecimal) : Calculation
