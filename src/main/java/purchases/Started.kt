package purchases

/** Покупка началась. @property domain маркетплейс, с которого ждём заказ. */
data class Started(override val domain: String) : OrderWaitEvent
