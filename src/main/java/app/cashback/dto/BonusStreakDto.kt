/*
 * Serializable bonus streak state; fields other than canClaimToday default to null.
 */
package app.cashback.dto

import kotlinx.serialization.Serializable

@Serializable
public data class BonusStreakDto(
  public val canClaimToday: Boolean,
  public val currentDayNumber: Int? = null,
  public val alreadyClaimedToday: Boolean? = null,
)
