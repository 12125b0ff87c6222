package purchases

/** One page of the account's orders awaiting delivery, and how many pages there are. */
data class AwaitingDeliveryPage(
    val items: List<AwaitingDelivery>,
    val totalPages: Int,
)
