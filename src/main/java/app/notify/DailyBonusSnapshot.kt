/*
 * Holds one captured daily bonus state: day, today's claim, per-day amounts.
 */
package app.notify

data class DailyBonusSnapshot(
    val takenOn: String,
    val currentDay: Int,
    val claimedToday: Boolean,
    val amounts: ArrayList<Int>,
    val firstDay: Int?,
)
