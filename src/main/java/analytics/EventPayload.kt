package analytics

/**
 * The plain event a commerce event becomes for trackers without e-commerce support: a screen
 * view, a product card view (always on the "assistant" screen) or a purchase.
 */
fun OrderInfo.toEventPayload(): Pair<String, Map<String, Any>> = when (this) {
    is Screen -> "screen_view" to buildMap {
        put("screen_name", name)
        shop?.let { put("shop", it.id) }
    }
    is ProductCardKey -> "product_card_viewed" to mapOf("shop" to shop.id, "screen" to "assistant")
    is Purchase -> "purchase" to mapOf(
        "order_id" to analyticsOrderId,
        "shop" to shop.id,
        // Amounts go out as finite doubles, like NUMBER parameters.
        "amount" to amount.toDouble(),
        "currency" to currency,
        "source" to source,
        "payment_state" to paymentState,
    )
    else -> throw IllegalArgumentException("Unknown commerce event: $this")
}
