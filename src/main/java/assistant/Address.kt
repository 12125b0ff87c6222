package assistant

/**
 * Where a link points: its [host], the [key] used to match links to the same product, the product [id] when the link carries one,
 * and whether it is a [short] link.
 */
data class Address(
    val host: String,
    val key: String,
    val id: String?,
    val short: Boolean,
)
