package purchases

/**
 * A payment value recorded for a domain.
 */
data class Payment(val domain: String, val value: String, val at: Long)
