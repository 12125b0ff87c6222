package purchases

/** Трек отменён; [wasServerNotified] — сервер уже уведомлён. */
data class TrackingCancelled(override val payload: PurchasePayload, val wasServerNotified: Boolean) : PurchaseEvent
