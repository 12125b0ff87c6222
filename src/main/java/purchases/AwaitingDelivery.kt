/*
 * An order awaiting delivery on a domain, with amount, currency and optional confirmation fields.
 */
package purchases

data class AwaitingDelivery(
    val domain: String,
    val orderId: String,
    val amount: String,
    val currency: String,
    val confirmAfter: Long?,
    val finalCheck: Boolean?,
)
