package purchases

/** Трек истёк; [waitedWeeks] — сколько недель длилось ожидание. */
data class TrackingExpired(override val payload: PurchasePayload, val waitedWeeks: Int) : PurchaseEvent
