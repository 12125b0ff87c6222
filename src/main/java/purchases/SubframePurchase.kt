/*
 * Holds merchant and aggregator hosts with a required amount, while the orderId may be null.
 */
package purchases

data class SubframePurchase(
    val merchantHost: String,
    val aggregatorHost: String,
    val amount: String,
    val orderId: String?,
)
