/*
 * Serializable wrapper that pairs a stored payload with an observation timestamp, an optional sent
 * state and a queue.
 */
package purchases.dto

import kotlinx.serialization.Serializable

@Serializable
public data class LegacyRecordDto(
  public val payload: StoredPayloadDto,
  public val observedAt: Long,
  public val sentState: String? = null,
  public val queue: List<String> = emptyList(),
)
