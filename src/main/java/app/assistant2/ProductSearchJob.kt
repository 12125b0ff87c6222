/*
 * Searches two marketplaces for the product named by its brand and name, then streams a comparison
 * of the hits into the given producer scope. One status per marketplace is sent first, carrying
 * its hit count and whether its diagnostics report an error. Up to ten found products are then
 * posted with the source product's price, rating and review count, and each parsed server-sent
 * event is forwarded in order. With no hits the job ends after the statuses, or throws when every
 * marketplace reported an error.
 */
package app.assistant2

import app.network.ApiClient
import app.data.Repository
import app.lambdas.SessionStore
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import assistant.AssistantProduct
import assistant.MarketResult as MarketplaceStatus
import session.SessionRepository
import app.products.ProductStore
import util.stringField

internal class ProductSearchJob(
    private val args: AssistantProduct,
    private val env: SessionStore
) {
    suspend fun invoke(scope: ProducerScope<Any>) {
        val repos = env.secondary as ApiClient
        val product = args
        val brand = product.brand?.takeIf { !it.isBlank() }
        val name = product.name.takeIf { !it.isBlank() }
        // Brand comes before name and slashes become spaces, e.g. brand "Acme" and name "Cup/Mug"
        // give "Acme Cup Mug".
        val joined = listOfNotNull(brand, name)
            .joinToString(" ")
            .replace('/', ' ')
            .trim()
        // Runs of whitespace, including those left by replaced slashes, collapse to one space:
        // "Cup / Mug" becomes "Cup Mug".
        val query = Regex("\\s+").replace(joined, " ")
        // Fails before any network call when both brand and name are blank or missing.
        if (query.isBlank()) throw IllegalArgumentException("Нет названия товара для поиска")

        val authRepo = env.tertiary as Repository
        val sr = authRepo as SessionRepository
        sr.currentUser()

        val productRepo = env.primary as ProductStore
        val searchArgs = buildJsonObject {
            put("query", query)
            put("marketplaces", buildJsonArray {
                add(JsonPrimitive("wildberries"))
                add(JsonPrimitive("yandex_market"))
            })
        }

        val response = productRepo.callTool("search_other_marketplaces", searchArgs, product.id, null)
        val marketplaceKeys = listOf("wildberries", "yandex_market")
        val perMarketplaceStatus = response["per_marketplace"] as? JsonObject
        val diag = response["_diag"] as? JsonObject

        // report the hit count and failure state of each marketplace
        for (key in marketplaceKeys) {
            // A missing or non-integer count is reported as zero.
            val count = (perMarketplaceStatus?.get(key) as? JsonPrimitive)?.intOrNull ?: 0
            val entry = diag?.get(key) as? JsonObject
            // A marketplace counts as failed only when its diagnostics entry exists and holds a
            // non-blank error string.
            val failed = entry != null && !stringField("error", entry).isBlank()
            scope.send(MarketplaceStatus(key, count, failed))
        }

        val productArrayRaw = (response["products"] as? JsonArray) ?: emptyList<JsonElement>()
        // Elements that are not objects are dropped and at most ten are kept.
        val foundProducts = productArrayRaw.mapNotNull { it as? JsonObject }.take(10)

        if (foundProducts.isEmpty()) {
            // Without diagnostics an empty result ends the job quietly, with only the statuses
            // sent.
            val d = diag ?: return
            // Throws only when every marketplace failed; if one merely found nothing, the job
            // returns normally.
            val allFailed = marketplaceKeys.all { key ->
                val entry = d[key] as? JsonObject
                entry != null && !stringField("error", entry).isBlank()
            }
            if (allFailed) throw IllegalStateException("Не удалось прочитать поиск на обеих площадках")
            return
        }

        val compareBody = buildJsonObject {
            put("source_name", product.name)
            // A missing or unparseable price becomes zero, e.g. "abc" gives 0.
            val priceBd: BigDecimal = product.price
                ?.toBigDecimalOrNull()
                ?.toPlainString()
                ?.toBigDecimalOrNull()
                ?: BigDecimal.ZERO
            put("source_price", priceBd)
            // A missing or non-numeric rating is sent as 0.0.
            val rating: Double = product.rating?.toDoubleOrNull() ?: 0.0
            put("source_rating", rating)
            put("source_review_count", product.reviews)
            putJsonArray("found_products") {
                foundProducts.forEach { add(it) }
            }
        }

        val b = repos.buildRequest("/v1/products/compare", "POST", compareBody).newBuilder()
        b.header("Accept", "text/event-stream")
        val stream = b.build()

        val bu = repos.httpClient.newBuilder()
        // A copy of the client gets a 30-second read timeout for this stream only.
        bu.readTimeout(30L, TimeUnit.SECONDS)
        val client = bu.build()

        // Each event's data text is parsed as JSON before it is forwarded.
        val parseEvent = { data: String -> Json.parseToJsonElement(data) }
        val events = channelFlow<Any> {
            repos.streamEvents(client, stream, parseEvent) { send(it) }
        }
        // Suspends until the stream ends, so compare events always follow the marketplace
        // statuses.
        events.collect { scope.send(it) }
    }
}
