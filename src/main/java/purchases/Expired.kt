package purchases

/** Ожидание заказа на [domain] истекло. */
data class Expired(override val domain: String) : OrderWaitEvent
