package session

import json.HttpResponse
import kotlinx.serialization.Serializable

@Serializable
internal data class AccountDto(
    val id: Int,
    val email: String? = null,
    val givenName: String? = null,
    val anonymous: Boolean,
    val absorbed: HttpResponse? = null,
    val promoBonus: HttpResponse? = null,
)
