package purchases

/** A domain and the order refresh routes on it. */
private data class OrderRefreshPage(
    val domain: String,
    val routes: List<misaria.shared.purchases.network.OrderRefreshRoute>,
)
