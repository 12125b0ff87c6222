/*
 * Carries a percent as one Calculation case, stored as BigDecimal.
 */
package app.browser.product

import java.math.BigDecimal

data class Rate(val percent: BigDecimal) : Calculation
