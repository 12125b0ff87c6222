package app.assistant

import app.data.Repository
import app.network.ApiClient
import app.review.ReviewStream
import assistant.ProductReport
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.assistant2.ResponseCallback

/** The report stream ended without a report. */
internal class EmptyStreamException : IllegalStateException()

/**
 * The kind-15 branch of app/browser/CoroutineTask (which stays out of the build: see README): the
 * product report, streamed from GET /v1/products/{id}/report?stream=true once a session exists.
 */
internal class ProductReportRepository(val api: ApiClient, val session: Repository) {

    @Suppress("UNCHECKED_CAST")
    fun observeReport(productId: String): Flow<ProductReport?> = flow {
        session.currentUser()
        val request = api.buildRequest(
            "/v1/products/" + URLEncoder.encode(productId, "UTF-8") + "/report?stream=true",
            "GET",
            null,
        ).newBuilder().header("Accept", "text/event-stream").build()
        // The report takes a while to build, so the read timeout is raised to 90 seconds.
        val client = api.httpClient.newBuilder().readTimeout(90L, TimeUnit.SECONDS).build()
        val received = Ref.BooleanRef()
        val collector = ReviewStream(this as FlowCollector<Any?>, received)
        readEventLines(api, client, request, setOf("complete", "error")) { collector.emit(it) }
        if (!received.element) {
            throw EmptyStreamException()
        }
    }
}

/**
 * Reads the server-sent event lines of [request] and hands each "data:" payload to [onLine]; the
 * stream ends after a line whose "event" is one of [terminal], at "[DONE]" or at the end of the body.
 */
internal suspend fun readEventLines(
    api: ApiClient,
    client: OkHttpClient,
    request: Request,
    terminal: Set<String>,
    onLine: suspend (String) -> Unit,
) {
    val response = suspendCancellableCoroutine<Response> { continuation ->
        val call = client.newCall(request)
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(ResponseCallback(continuation))
    }
    response.use {
        if (it.code != 200) throw api.parseError(it)
        val source = it.body?.source() ?: return
        while (true) {
            coroutineContext.ensureActive()
            val line = withContext(Dispatchers.IO) { source.readUtf8Line() } ?: break
            if (!line.startsWith("data:")) continue
            val data = line.removePrefix("data:").trim()
            if (data == "[DONE]") break
            onLine(data)
            // The terminal test of the stream's event parser: an unparseable line is not terminal.
            val json = runCatching { Json.parseToJsonElement(data) as? JsonObject }.getOrNull()
            if ((json?.get("event") as? JsonPrimitive)?.contentOrNull in terminal) break
        }
    }
}
