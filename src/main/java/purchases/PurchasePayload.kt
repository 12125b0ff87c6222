package purchases

import java.util.UUID

/**
 * Данные покупки на маркетплейсе.
 *
 * @property domain домен маркетплейса
 * @property orderId номер заказа
 * @property amount сумма заказа
 * @property paymentState состояние оплаты
 * @property deliveryState состояние доставки
 * @property positions число позиций
 * @property deliveredAt когда заказ доставлен
 * @property orderRef ссылка на заказ; по умолчанию случайный UUID
 * @property acquirerHost хост эквайринга
 */
data class PurchasePayload(
    val domain: String,
    val orderId: String,
    val amount: String,
    val paymentState: String? = null,
    val deliveryState: String? = null,
    val positions: Int? = null,
    val deliveredAt: String? = null,
    val orderRef: String = UUID.randomUUID().toString(),
    val source: String = "MARKETPLACE_PAGE",
    val acquirerHost: String? = null,
    val currency: String = "RUB",
    val reportedOrderId: String? = null,
    val confirmAfter: Long? = null,
    val finalCheck: Boolean? = null,
    val finalCheckCompleted: Boolean = false,
    val transitSeenAt: Long? = null,
) {
    /** Ключ дедупликации — домен и номер заказа через «|». */
    val dedupKey: String
        get() = "$domain|$orderId"
}
