/*
 * Suspending helpers for a data store and a marketplace product search. loadFirst fills the
 * caller's Ref holders with the store's data and version. loadSecond runs a transform on the
 * current value and writes back only a changed result. search builds the page URL and injected
 * script for one market, then hands a ToolRequest to the product store's runner and returns what
 * that run yields.
 */
package app.dispatch2

import app.webview.ToolRequest
import app.api2.ToolRunner
import util.stringField
import app.browser3.MarketplaceDetector
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import app.products.ProductStore

/**
 * Results leave through the Ref holders, not a return value. If readData throws, counter keeps
 * whatever it held before.
 */
suspend fun loadFirst(store: DataStore, counter: Ref.ObjectRef<Any?>, version: Ref.IntRef) {
    try {
        counter.element = store.readData()
        version.element = store.versionSource().currentVersion()
    } catch (e: DataReadException) {
        // Reading failed: write back what is held so far and take the version that write returns
        version.element = store.writeData(counter.element, true)
    }
}

suspend fun loadSecond(store: DataStore, context: CoroutineContext, block: suspend (Any?) -> Any?): Any? {
    // The value is read together with its hash. If the block mutated the old object in place, its
    // hashCode no longer matches valueHash and the call fails before any write. A null value
    // counts as hash 0.
    val initial = store.readState(true)
    val result = withContext(context) { block(initial.value) }
    if ((initial.value?.hashCode() ?: 0) != initial.valueHash) {
        throw IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
    }
    // Writes only when the result differs by equals, so returning an equal value skips the write.
    if (initial.value != result) {
        store.writeData(result, true)
    }
    return result
}

suspend fun search(productStore: ProductStore, market: String, query: String, args: JsonObject): Any? {
    // A caller-supplied search URL is used only when the detector accepts it for this market. A
    // missing or rejected URL falls back to the market's base URL with the query added as a
    // parameter.
    val searchUrl =
        (args["search_urls"] as? JsonObject)?.let { stringField(market, it) } ?: ""
    val resolvedUrl = if (MarketplaceDetector.isMarketUrl(searchUrl, market)) {
        searchUrl
    } else {
        // An unknown market key throws IllegalStateException here.
        val (base, param) = when (market) {
            "wildberries" -> "https://www.wildberries.ru/catalog/0/search.aspx" to "search"
            "yandex_market" -> "https://market.yandex.ru/search" to "text"
            "avito" -> "https://www.avito.ru/all" to "q"
            "aliexpress" -> "https://aliexpress.ru/wholesale" to "SearchText"
            "ozon" -> "https://www.ozon.ru/search/" to "text"
            else -> error("unknown marketplace")
        }
        base.toHttpUrlOrNull()!!.newBuilder().addQueryParameter(param, query).build().toString()
    }
    // This URL only feeds the script below. An absent or rejected value becomes an empty string.
    val ozonSearchUrl = ((args["search_urls"] as? JsonObject)?.let { stringField("ozon", it) } ?: "")
        .let { if (MarketplaceDetector.isMarketUrl(it, "ozon")) it else null }
        .orEmpty()
    val request = if (market == "ozon") {
        val script = buildString {
            // JsonPrimitive renders each value as a quoted, escaped JSON string, so quotes inside
            // the query stay within the script literal.
            append("var query=").append(JsonPrimitive(query)).append(";")
            append("var searchUrl=").append(JsonPrimitive(ozonSearchUrl)).append(";\n")
            append(productStore.loadScript("ozon-search-api.js"))
        }
        // This market starts from its home page and lets the script drive the search. It passes 20
        // where the other markets pass 16.
        ToolRequest("https://www.ozon.ru/", script, market, 20, 0L)
    } else {
        ToolRequest(
            resolvedUrl,
            productStore.loadScript(
                "${
                    mapOf("wildberries" to "wb", "yandex_market" to "ym", "avito" to "avito", "aliexpress" to "ali").getValue(market)
                }-search-collector.js"
            ),
            market,
            16,
            0L
        )
    }
    // The runner is cast to ToolRunner, and its run result is returned as is.
    return (productStore.runner as ToolRunner).run(request)
}
