package model

import java.math.BigDecimal
import kotlinx.serialization.json.JsonElement

/** The signed-in user as the backend reports it; an anonymous account is a guest session. */
data class Account(
    val id: Int,
    val email: String?,
    val givenName: String?,
    val isAnonymous: Boolean,
    /** What the account took over from an earlier guest, if the backend reported it. */
    val absorbed: JsonElement? = null,
    /** The bonus a redeemed promo code granted at sign-in. */
    val promoBonus: BigDecimal? = null,
) {
    /** A guest session (the purchase pipeline's name for an anonymous account). */
    val isGuest: Boolean get() = isAnonymous
}
