package purchases

/** A step in waiting for an order to show up on the marketplace [domain]. */
sealed interface OrderWaitEvent {
    val domain: String
}
