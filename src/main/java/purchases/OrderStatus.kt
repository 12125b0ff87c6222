package purchases

/** Статус одного заказа из JSON-ответа сканера. */
internal data class OrderStatus(val orderId: String, val status: String, val deliveredAt: String?, val reason: String?)
