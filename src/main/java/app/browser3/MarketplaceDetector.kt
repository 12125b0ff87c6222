/*
 * Decides whether a URL belongs to one of five marketplaces and is a public HTTPS page rather than
 * an account or internal one. isMarketUrl matches the host against the market's domain, then
 * requires isPublicHttpsUrl. detectMarket tries the codes in map order, and normalizeMarket maps
 * input to a known code.
 */
package app.browser3

import okhttp3.HttpUrl.Companion.toHttpUrl

object MarketplaceDetector {
    /**
     * Keys are the only market codes the methods accept, and their insertion order sets
     * detectMarket's priority.
     */
    private val marketDomains: Map<String, String> = buildMap(5) {
        put("ozon", "ozon.ru")
        put("wildberries", "wildberries.ru")
        put("yandex_market", "market.yandex.ru")
        put("avito", "avito.ru")
        put("aliexpress", "aliexpress.ru")
    }

    /**
     * Any path segment equal to one of these, ignoring case, rejects the URL, e.g. /Cart/1.
     */
    private val reservedPaths = "my lk cabinet personal account accounts profile profiles orders order orderlist checkout gocheckout cart basket payment payments wallet finance finances settings auth login signin logout passport messages chat chats notifications favorites wishlist returns refunds addresses subscriptions bonus"
        .split(" ")
        .toSet()
    /**
     * These first labels are rejected only on hosts with three or more labels, so my.ozon.ru fails
     * while ozon.ru passes.
     */
    private val reservedSubdomains = "my lk id passport mail disk seller partner business".split(" ")

    fun isMarketUrl(url: String, market: String): Boolean {
        val uri = try {
            url.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        } ?: return false
        val host = uri.host
        val domain = marketDomains[market] ?: return false
        // The dot before the domain keeps a host such as xozon.ru from matching ozon.ru.
        val basicMatch = host == domain || host.endsWith(".$domain")
        val marketplaceMatch = basicMatch ||
            (market == "aliexpress" && (host == "aliexpress.com" || host.endsWith(".aliexpress.com")))

        return marketplaceMatch && isPublicHttpsUrl(url)
    }

    /**
     * A null URL becomes empty, fails to parse, and yields null.
     */
    fun detectMarket(url: String?): String? = marketDomains.keys.firstOrNull { isMarketUrl(url.orEmpty(), it) }

    fun normalizeMarket(market: String?): String? {
        // " WB " becomes "wildberries"; codes outside the map give null.
        val code = market?.trim()?.lowercase()?.let { if (it == "wb") "wildberries" else it }
        return code?.takeIf { it in marketDomains }
    }

    fun isPublicHttpsUrl(raw: String): Boolean {
        val uri = try {
            raw.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        } ?: return false
        val host = uri.host
        // The port check passes an explicit 443 or a missing port, because https defaults to 443.
        return host != "shopapp.example" && !host.endsWith(".shopapp.example") &&
            uri.isHttps && uri.port == 443 &&
            uri.username.isEmpty() && uri.password.isEmpty() &&
            host != "localhost" && !host.endsWith(".local") && !host.endsWith(".internal") &&
            host != "web.telegram.org" && ':' !in host &&
            // Hosts made only of digits and dots are treated as IP addresses
            !host.all { it.isDigit() || it == '.' } &&
            !(host.split('.').size >= 3 && host.substringBefore('.') in reservedSubdomains) &&
            uri.pathSegments.none { it.lowercase() in reservedPaths }
    }
}
