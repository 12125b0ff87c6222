/*
 * A purchase event holding only the payload it was built with.
 */
package purchases

data class TrackingStarted(override val payload: PurchasePayload) : PurchaseEvent
