/*
 * ToolCallJob value holding a BigDecimal amount plus fullName and phone strings.
 */
package cashback.withdraw

import java.math.BigDecimal

internal data class SubmitClicked(val amount: BigDecimal, val fullName: String, val phone: String) : ToolCallJob
