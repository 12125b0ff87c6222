package app.products

import android.net.Uri
import app.browser3.MarketplaceDetector
import app.dispatch2.search
import app.scripts.ScriptLookup
import app.webview.AssetTextReader
import app.webview.TabManager
import app.webview.WebDiagnosticHost
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * The assistant's client tools, run on the device so the user's own cookies and region apply:
 * reading a page (fetch_and_extract_url) and searching marketplaces (search_current_marketplace,
 * search_other_marketplaces) in the hidden WebView of [pool]. Every answer is a JSON object; a
 * tool that cannot run answers {"error": ...}, which the run engine reports as a failed tool.
 */
class ProductStore(
    val pool: WebDiagnosticHost,
    val pages: TabManager,
    val scripts: ScriptLookup,
    val pageScripts: AssetTextReader,
) {
    /** The hidden-page runner the marketplace search (app.dispatch2.search) hands its pages to. */
    val runner: Any get() = pool

    /** A page script by file name: the signed script of that id when one is stored, else the bundled asset. */
    fun loadScript(name: String): String = scripts.find(name.removeSuffix(".js")) ?: pageScripts.readAsset(name)

    suspend fun callTool(name: String, args: JsonObject, pageUrl: String?, progress: ((JsonObject) -> Unit)?): JsonObject =
        when (name) {
            "fetch_and_extract_url" -> fetchPage(args.string("url") ?: pageUrl)
            "search_current_marketplace" -> {
                val url = args.string("page_url") ?: pageUrl ?: activeTabUrl()
                val market = MarketplaceDetector.normalizeMarket(args.string("marketplace"))
                    ?: MarketplaceDetector.detectMarket(url)
                if (market == null) failure("marketplace_unknown") else searchMarkets(listOf(market), args, progress)
            }
            "search_other_marketplaces" -> {
                val markets = (args["marketplaces"] as? JsonArray).orEmpty()
                    .mapNotNull { MarketplaceDetector.normalizeMarket((it as? JsonPrimitive)?.contentOrNull) }
                    .distinct()
                if (markets.isEmpty()) failure("marketplace_unknown") else searchMarkets(markets, args, progress)
            }
            else -> failure("unknown_tool")
        }

    /** Reads one page: its title, its visible text and, on a product page, the product card. */
    private suspend fun fetchPage(url: String?): JsonObject {
        if (url == null || !allowed(url)) return failure("url_invalid")
        val page = pool.runDiagnostics(url)
        val probe = page["probe"] as? JsonObject ?: return failure("page_unreadable")
        return buildJsonObject {
            put("url", probe.string("url") ?: url)
            put("title", probe.string("title").orEmpty())
            put("text", probe.string("text").orEmpty())
            page["product"]?.let { put("product", it) }
            put("captcha", probe["captcha"] ?: JsonPrimitive(false))
            put("login_wall", probe["loginWall"] ?: JsonPrimitive(false))
        }
    }

    /**
     * Searches each market in turn; the products of all of them come back in one list. A market
     * that fails is skipped, and only when every one failed is the last error the answer, with each
     * market's error beside it (the comparison reads those to tell a failed search from an empty one).
     */
    private suspend fun searchMarkets(markets: List<String>, args: JsonObject, progress: ((JsonObject) -> Unit)?): JsonObject {
        val query = args.string("query")?.trim().orEmpty()
        if (query.isEmpty()) return failure("query_missing")
        val products = ArrayList<JsonElement>()
        var lastError: String? = null
        val counts = LinkedHashMap<String, JsonElement>()
        val errors = LinkedHashMap<String, JsonElement>()
        for (market in markets) {
            progress?.invoke(buildJsonObject {
                put("_search_progress", buildJsonObject { put("label", "Ищу на $market") })
            })
            val result = runCatching { search(this, market, query, args) as? JsonObject }
                .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }
                .getOrNull()
            val found = result?.get("products") as? JsonArray
            if (found == null) {
                lastError = result?.string("error") ?: "search_failed"
                errors[market] = buildJsonObject { put("error", lastError) }
                continue
            }
            counts[market] = JsonPrimitive(found.size)
            found.forEach { item ->
                products += (item as? JsonObject)?.let { JsonObject(it + ("marketplace" to JsonPrimitive(market))) } ?: item
            }
        }
        if (products.isEmpty() && lastError != null) return JsonObject(failure(lastError) + ("_diag" to JsonObject(errors)))
        // The per-market hit counts and errors, as the comparison (ProductSearchJob) reads them.
        return buildJsonObject {
            put("products", JsonArray(products))
            put("per_marketplace", JsonObject(counts))
            if (errors.isNotEmpty()) put("_diag", JsonObject(errors))
        }
    }

    /**
     * Whether the hidden WebView may load [url]: its scheme is in the scheme rules, and its host is
     * in the host rules or is, or lies under, a domain of the domain rules (empty lines name nothing).
     */
    private fun allowed(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host?.lowercase()?.takeIf { it.isNotEmpty() } ?: return false
        return uri.scheme?.lowercase() in pageScripts.schemeRules.value && (host in pageScripts.hostRules.value ||
            pageScripts.domainRules.value.any { it.isNotEmpty() && (host == it || host.endsWith(".$it")) })
    }

    private fun activeTabUrl(): String? = pages.tabs.tabsScope.value.getActiveTab()?.url?.takeIf { it.isNotBlank() }

    private fun failure(reason: String): JsonObject = buildJsonObject { put("error", reason) }

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}
