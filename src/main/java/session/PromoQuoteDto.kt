package session

import json.JsonNumber
import kotlinx.serialization.Serializable

@Serializable
internal data class PromoQuoteDto(
    val code: String? = null,
    val amount: JsonNumber,
)
