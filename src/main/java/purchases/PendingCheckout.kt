package purchases

import kotlinx.serialization.Serializable

/**
 * Checkout awaiting completion; amount is kept as text and announced starts false.
 */
@Serializable(with = PendingCheckoutSerializer::class)
data class PendingCheckout(
    val amount: String,
    val payment: String? = null,
    val at: Long,
    val announced: Boolean = false,
) {
    /** When the checkout was stamped ([at], ms). */
    val timestamp: Long get() = at
}
