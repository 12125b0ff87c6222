/*
 * Serializable email challenge: the address, a raw code length, and when a new code may be
 * requested.
 */
package session

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.Serializable

@Serializable
internal data class EmailChallengeDto(
    val email: String,
    val codeLength: JsonPrimitive,
    val newCodeCanBeRequestedAfter: String,
)
