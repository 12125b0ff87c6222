/*
 * Pairs a list of bonus days with a claim-allowed flag.
 */
package app.cashback.model

data class BonusBoard(
    val days: List<BonusDay>,
    val canClaim: Boolean,
)
