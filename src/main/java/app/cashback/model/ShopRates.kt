package app.cashback.model

/** Site → cashback match. */
data class ShopRates(
    val rates: Map<String, String> = emptyMap(),
    val updatedAt: Long = 0,
    val source: String = "cache"
) {
    /**
     * Empty string, never null, when no key matches the host.
     */
    fun rateFor(host: String): String = findBestMatch(host)?.let { rates[it].orEmpty() }.orEmpty()

    /** Best matching key for `host` — exact match or host suffix; among candidates, the most specific (longest). */
    fun findBestMatch(host: String): String? {
        val h = host.lowercase()
        // The suffix must follow a dot: "a.shop.com" matches "shop.com", "myshop.com" does not;
        // the longest matching key wins.
        return rates.keys.filter { h == it || h.endsWith(".$it") }.maxByOrNull { it.length }
    }
}
