package purchases

/** Доставка подтверждена; [isPartial] — подтверждена частично. */
data class DeliveryConfirmed(override val payload: PurchasePayload, val isPartial: Boolean) : PurchaseEvent
