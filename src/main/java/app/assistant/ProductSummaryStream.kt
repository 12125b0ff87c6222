package app.assistant

import app.agent.AgentContext
import assistant.AssistantProduct
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * The assistant's summary of [product] for the product card, as text chunks in arrival order:
 * "summary_token" events carry the text, "summary_done" ends the stream and "error" fails it with
 * the server's message (the terminal events of the summary stream's parser, ChatSelectorLambda
 * kind 11). The request runs on the agent transport once a session exists.
 */
internal fun AgentContext.streamSummary(product: AssistantProduct): Flow<String> = flow {
    sessions.currentUser()
    val api = transport.backend
    val body = buildJsonObject {
        put("product", Json.encodeToJsonElement(AssistantProduct.serializer(), product))
        put("device_id", clientInfo.deviceId)
        put("app_version", clientInfo.appVersion)
    }
    val request = api.buildRequest("/v1/agent/summary", "POST", body)
        .newBuilder().header("Accept", "text/event-stream").build()
    val client = api.httpClient.newBuilder().readTimeout(90L, TimeUnit.SECONDS).build()
    readEventLines(api, client, request, setOf("summary_done", "error")) { data ->
        val event = runCatching { Json.parseToJsonElement(data) as? JsonObject }.getOrNull()
            ?: return@readEventLines
        when ((event["event"] as? JsonPrimitive)?.contentOrNull) {
            "summary_token" -> emit((event["text"] as? JsonPrimitive)?.contentOrNull.orEmpty())
            "error" -> throw IllegalStateException(
                (event["message"] as? JsonPrimitive)?.contentOrNull ?: "Не удалось получить сводку",
            )
        }
    }
}
