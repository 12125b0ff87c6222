/*
 * Wraps one URL, encoded by TrackDtoSerializer instead of generated serialization.
 */
package app.cashback.dto

import kotlinx.serialization.Serializable

@Serializable(with = TrackDtoSerializer::class)
public data class TrackDto(
  public val url: String,
)
