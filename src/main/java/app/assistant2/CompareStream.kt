/*
 * Consumes the comparison endpoint's server-sent event stream and turns each data line into a
 * report update. streamEvents turns OkHttp's asynchronous call into a suspending wait, then reads
 * the body line by line on the IO dispatcher. compareUpdate maps each decoded event object to a
 * summary token or a list of matches. isWebUrl decides which product and image links are kept.
 */
package app.assistant2

import app.assistant.Match
import app.assistant.Matches
import app.json.intField
import app.network.ApiClient
import assistant.AssistantProduct
import assistant.ReportViewModel
import assistant.SummaryToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import util.stringField
import java.net.URI
import kotlin.coroutines.coroutineContext

/**
 * Reads the server-sent event stream of [request] on [client] and hands each update it carries
 * (summary text, matches) to [onEvent]. "[DONE]" ends the stream; an "error" event fails it with
 * the server's message; malformed or unknown events are skipped.
 */
internal suspend fun ApiClient.streamEvents(
    client: OkHttpClient,
    request: Request,
    parse: (String) -> JsonElement,
    onEvent: suspend (Any) -> Unit,
) {
    // The coroutine suspends here until ResponseCallback resumes it with the response or the
    // failure.
    val response = suspendCancellableCoroutine<Response> { continuation ->
        val call = client.newCall(request)
        // The handler is registered before the call is enqueued, so cancelling the coroutine while
        // it waits also cancels the HTTP call.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(ResponseCallback(continuation))
    }
    // use closes the response, and the stream with it, on every exit: the DONE marker, the end of
    // the body, an error event, an exception or cancellation.
    response.use {
        // Any status other than exactly 200 becomes an exception from parseError before the body
        // is read.
        if (it.code != 200) throw parseError(it)
        // A response without a body ends the stream quietly, with no events.
        val source = it.body?.source() ?: return
        while (true) {
            coroutineContext.ensureActive()
            // readUtf8Line returns null at the end of the body, which ends the loop. Blank
            // separator lines and event or comment lines are skipped by the next check.
            val line = withContext(Dispatchers.IO) { source.readUtf8Line() } ?: break
            if (!line.startsWith("data:")) continue
            // Example: the line data: {"event":"summary_token","text":"Hi"} yields the JSON text,
            // with the prefix and surrounding spaces removed.
            val data = line.removePrefix("data:").trim()
            if (data == "[DONE]") break
            // A line that fails to parse, or that is not a JSON object, is skipped instead of
            // failing the stream.
            val payload = runCatching { parse(data) as? JsonObject }.getOrNull() ?: continue
            if (stringField("event", payload) == "error") {
                val message = stringField("message", payload)
                // A blank server message is replaced by a fixed fallback text, so the exception
                // always carries something to show.
                throw IllegalStateException(if (message.isBlank()) "Не удалось сравнить товары" else message)
            }
            // Unknown events give null and are dropped. onEvent is awaited, so the next line is
            // read only after it returns.
            compareUpdate(payload)?.let { update -> onEvent(update) }
        }
    }
}

/** The update one comparison event stands for, or null for an unknown event. */
internal fun compareUpdate(payload: JsonObject): ReportViewModel? = when (stringField("event", payload)) {
    "summary_token" -> SummaryToken(text = stringField("text", payload))
    "matches" -> Matches(
        items = ((payload["matches"] as? JsonArray) ?: emptyList<JsonElement>()).mapNotNull { element ->
            val obj = element as? JsonObject ?: return@mapNotNull null
            // URLs other than http(s) with a host become null, and blank price or rating values become null.
            Match(
                product = AssistantProduct(
                    id = stringField("product_id", obj),
                    name = stringField("name", obj),
                    url = stringField("url", obj).takeIf { url -> isWebUrl(url) },
                    imageUrl = stringField("image_url", obj).takeIf { url -> isWebUrl(url) },
                    shop = stringField("marketplace", obj),
                    price = stringField("price", obj).takeIf { price -> price.isNotBlank() },
                    oldPrice = stringField("original_price", obj).takeIf { price -> price.isNotBlank() },
                    rating = stringField("rating", obj).takeIf { rating -> rating.isNotBlank() },
                    reviews = intField("review_count", obj),
                ),
                score = intField("score", obj),
                notes = ((obj["notes"] as? JsonArray) ?: emptyList<JsonElement>()).mapNotNull { note ->
                    (note as? JsonPrimitive)?.takeIf { primitive -> primitive.isString }?.contentOrNull
                },
            )
        },
    )
    else -> null
}

/**
 * Accepts only URIs whose scheme is exactly http or https and that have a non-blank host; a string
 * the URI parser rejects counts as not a web URL. A relative path, a mailto address, an http
 * address with an empty host, or an upper-case scheme all fail.
 */
private fun isWebUrl(url: String): Boolean {
    val uri = runCatching { URI(url) }.getOrNull() ?: return false
    return (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrBlank()
}
