package purchases

/**
 * A purchase event holding only the payload it was built with.
 */
data class UnpaidStashed(override val payload: PurchasePayload) : PurchaseEvent
