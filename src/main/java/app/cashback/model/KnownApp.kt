package app.cashback.model

import java.util.Locale

/**
 * Marketplaces the app knows by host. The order matters: login scripts and shop sorting go by
 * ordinal (ozon, wildberries, yandex, lamoda).
 */
enum class KnownApp(val shopId: String, val title: String, val host: String) {
    OZON("ozon", "Ozon", "ozon.ru"),
    WB("wb", "Wildberries", "wildberries.ru"),
    YA_MARKET("ya_market", "Яндекс Маркет", "market.yandex.ru"),
    LAMODA("lamoda", "Lamoda", "lamoda.ru");

    companion object {
        /** The marketplace whose domain is [host] or a subdomain of it; null otherwise. */
        fun fromHost(host: String?): KnownApp? {
            val name = host?.lowercase(Locale.ROOT)?.removeSuffix(".") ?: return null
            return entries.firstOrNull { name == it.host || name.endsWith("." + it.host) }
                ?: if (name == "wb.ru" || name.endsWith(".wb.ru")) WB else null
        }

        /** By shop id ("ozon", "wb", ...) or enum name, ignoring case. */
        fun fromId(id: String?): KnownApp? =
            entries.firstOrNull { it.shopId.equals(id, ignoreCase = true) || it.name.equals(id, ignoreCase = true) }

        /** By a title that names the marketplace, e.g. an operation title "Ozon". */
        fun fromTitle(title: String?): KnownApp? {
            if (title == null) return null
            return entries.firstOrNull { title.contains(it.title, ignoreCase = true) }
                ?: fromId(title.trim())
        }
    }
}
