package analytics

import java.net.URI

/**
 * A marketplace as analytics reports it. [id] is the value sent in the `shop` parameter and the
 * e-commerce category; the other names ([key], [slug], [name], [analytics], [category]) are the
 * same value under the names the callers use.
 */
class ShopInfo private constructor(
    val id: String,
    private val domains: List<String>,
) {
    val key: String get() = id
    val slug: String get() = id
    val name: String get() = id
    val analytics: String get() = id
    val category: String get() = id

    override fun toString(): String = id

    companion object {
        val OZON = ShopInfo("ozon", listOf("ozon.ru"))
        val WILDBERRIES = ShopInfo("wildberries", listOf("wildberries.ru", "wb.ru"))
        val YANDEX_MARKET = ShopInfo("yandex_market", listOf("market.yandex.ru"))
        val AVITO = ShopInfo("avito", listOf("avito.ru"))
        val ALIEXPRESS = ShopInfo("aliexpress", listOf("aliexpress.ru", "aliexpress.com"))
        val LAMODA = ShopInfo("lamoda", listOf("lamoda.ru"))

        val all: List<ShopInfo> = listOf(OZON, WILDBERRIES, YANDEX_MARKET, AVITO, ALIEXPRESS, LAMODA)

        /**
         * Finds the shop by its id ("wb" counts as wildberries), by a host or domain (subdomains
         * match on a dot boundary) or by a URL; anything else gives null.
         */
        fun lookup(raw: String?): ShopInfo? {
            val value = raw?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
            val code = if (value == "wb") "wildberries" else value
            all.firstOrNull { it.id == code }?.let { return it }
            val host = if ("://" in value) runCatching { URI(value).host }.getOrNull() ?: return null else value
            val bare = host.removePrefix("www.")
            return all.firstOrNull { shop -> shop.domains.any { bare == it || bare.endsWith(".$it") } }
        }

        fun fromKey(key: String?): ShopInfo? = lookup(key)
        fun byId(id: String?): ShopInfo? = lookup(id)
        fun findShop(name: String?): ShopInfo? = lookup(name)
        fun forHost(host: String?): ShopInfo? = lookup(host)
        fun find(host: String?): ShopInfo? = lookup(host)
        fun shopOfHost(host: String?): ShopInfo? = lookup(host)
        fun findShopByHost(host: String?): ShopInfo? = lookup(host)
        fun forDomain(domain: String?): ShopInfo? = lookup(domain)
        fun forUrl(url: String?): ShopInfo? = lookup(url)
    }
}
