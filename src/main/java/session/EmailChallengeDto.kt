package session

import json.JsonNumber
import kotlinx.serialization.Serializable

@Serializable
internal data class EmailChallengeDto(
    val email: String,
    val codeLength: JsonNumber,
    val newCodeCanBeRequestedAfter: String,
)
