package purchases

/** A step in a tracked purchase's life, reported to analytics with its [payload]. */
sealed interface PurchaseEvent {
    val payload: PurchasePayload
}
