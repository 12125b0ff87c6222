/*
 * Serializable promo quote with an optional code and a raw JSON amount.
 */
package session

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.Serializable

@Serializable
internal data class PromoQuoteDto(
    val code: String? = null,
    val amount: JsonPrimitive,
)
