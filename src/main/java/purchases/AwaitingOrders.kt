package purchases

/**
 * Awaiting-delivery orders grouped by domain key, for one account.
 */
private data class AwaitingOrders(
    val accountId: Int,
    val byDomain: Map<String, List<AwaitingDelivery>>,
)
