package app.dispatch2

import app.webview.ToolRequest
import app.webview.WebDiagnosticHost
import util.stringField
import app.browser3.MarketplaceDetector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import app.products.ProductStore

/** The search function of app/dispatch2/SearchCoroutine.kt (which stays out of the build: see README) */
suspend fun search(productStore: ProductStore, market: String, query: String, args: JsonObject): Any? {
    val searchUrl =
        (args["search_urls"] as? JsonObject)?.let { stringField(market, it) } ?: ""
    // A caller-supplied URL is used only when the detector accepts it for this market. Otherwise a
    // URL is built from a fixed base and the query.
    val resolvedUrl = if (MarketplaceDetector.isMarketUrl(searchUrl, market)) {
        searchUrl
    } else {
        val (base, param) = when (market) {
            "wildberries" -> "https://www.wildberries.ru/catalog/0/search.aspx" to "search"
            "yandex_market" -> "https://market.yandex.ru/search" to "text"
            "avito" -> "https://www.avito.ru/all" to "q"
            "aliexpress" -> "https://aliexpress.ru/wholesale" to "SearchText"
            "ozon" -> "https://www.ozon.ru/search/" to "text"
            else -> error("unknown marketplace")
        }
        // The bases are fixed literals that always parse. addQueryParameter encodes the query, so
        // spaces or '&' cannot break the URL.
        base.toHttpUrlOrNull()!!.newBuilder().addQueryParameter(param, query).build().toString()
    }
    // Taken from the same map regardless of market. Missing or rejected entries become "".
    val ozonSearchUrl = ((args["search_urls"] as? JsonObject)?.let { stringField("ozon", it) } ?: "")
        .let { if (MarketplaceDetector.isMarketUrl(it, "ozon")) it else null }
        .orEmpty()
    val request = if (market == "ozon") {
        val script = buildString {
            // JsonPrimitive renders a quoted, escaped JSON string, so the query lands in the
            // script as a string literal.
            append("var query=").append(JsonPrimitive(query)).append(";")
            append("var searchUrl=").append(JsonPrimitive(ozonSearchUrl)).append(";\n")
            append(productStore.loadScript("ozon-search-api.js"))
        }
        ToolRequest("https://www.ozon.ru/", script, marketplace = market, search = true)
    } else {
        ToolRequest(
            resolvedUrl,
            productStore.loadScript(
                "${
                    mapOf("wildberries" to "wb", "yandex_market" to "ym", "avito" to "avito", "aliexpress" to "ali").getValue(market)
                }-search-collector.js"
            ),
            marketplace = market,
            search = true,
            collector = true,
        )
    }
    // Throws ClassCastException if the runner is not a WebDiagnosticHost.
    return (productStore.runner as WebDiagnosticHost).run(request)
}
