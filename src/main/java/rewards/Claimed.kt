/*
 * Outcome of an accepted claim; reward falls back when serverReward is null.
 */
package rewards

import java.math.BigDecimal

internal data class Claimed(
    val reward: BigDecimal?,
    val serverReward: BigDecimal?,
) : ClaimOutcome
