/*
 * Serializable account record: id and anonymous are required, while email, name and two raw JSON
 * fields default to null.
 */
package session

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.Serializable

@Serializable
internal data class AccountDto(
    val id: Int,
    val email: String? = null,
    val givenName: String? = null,
    val anonymous: Boolean,
    val absorbed: JsonElement? = null,
    val promoBonus: JsonElement? = null,
)
