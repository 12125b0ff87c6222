package purchases

import java.net.URI

/**
 * Домены маркетплейсов, откуда мы ждём чеки покупок (см. [allowedDomains]).
 */
object MarketplaceDomains {
    /**
     * Разрешённые домены маркетплейсов.
     */
    val allowedDomains: List<String> = listOf(
        "wildberries.ru",
        "ozon.ru",
        "market.yandex.ru",
        "aliexpress.ru",
        "aliexpress.com",
        "avito.ru",
        "lamoda.ru",
    )

    /**
     * Входит ли [domain] в число маркетплейсов wildberries.ru, ozon.ru,
     * market.yandex.ru и lamoda.ru.
     */
    fun isKnownMarketplace(domain: String): Boolean =
        domain in setOf("wildberries.ru", "ozon.ru", "market.yandex.ru", "lamoda.ru")

    /**
     * Извлекает разрешённый домен из [url], иначе null. Хост сопоставляется
     * по точному домену или поддомену (`api.wildberries.ru`); не-https схемы,
     * userinfo, нестандартные порты и неразборчивые URL отсекаются.
     */
    fun extractDomain(url: String): String? = runCatching {
        val uri = URI(url)
        // Scheme comparison is case-sensitive, so a URL written with an upper-case "HTTPS" scheme
        // yields null.
        if (uri.scheme != "https") return null
        if (uri.userInfo != null) return null
        // -1 means no port was written; an explicit 443 is still accepted.
        if (uri.port != -1 && uri.port != 443) return null
        val host = uri.host?.lowercase() ?: return null
        // Requiring a leading dot keeps "notozon.ru" from matching "ozon.ru". The allowed entry is
        // returned, not the host itself.
        allowedDomains.firstOrNull { host == it || host.endsWith(".$it") }
    }.getOrNull()
}
