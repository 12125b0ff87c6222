/*
 * Immutable ToolCallJob value pairing a BigDecimal amount with an integer stepsCount.
 */
package cashback.withdraw

import java.math.BigDecimal

internal data class AmountChanged(val amount: BigDecimal, val stepsCount: Int) : ToolCallJob
