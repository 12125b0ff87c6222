package purchases

/** Ожидание заказа на [domain] завершено. @property orderRef ссылка на заказ. */
data class Completed(override val domain: String, val orderRef: String) : OrderWaitEvent
