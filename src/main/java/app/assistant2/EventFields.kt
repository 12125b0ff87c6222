package app.assistant2

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import util.stringField

// Field readers of the agent's stream events.

/** The field [key] of [obj] as text; "" when absent, null or not a primitive. */
internal fun stringOf(key: String, obj: JsonObject): String = stringField(key, obj)

/** The non-null primitive entries of the array [key], as text; empty when absent. */
internal fun listField(key: String, obj: JsonObject): List<String> =
    (obj[key] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

/** A number or numeric text of [key] as text, or null when absent or blank. */
internal fun numberText(key: String, obj: JsonObject): String? =
    stringField(key, obj).trim().takeIf { it.isNotEmpty() && it.toBigDecimalOrNull() != null }

/** [url] trimmed when it is an http(s) address, else null. */
internal fun cleanUrl(url: String): String? {
    val trimmed = url.trim()
    return trimmed.takeIf { it.startsWith("https://") || it.startsWith("http://") }
}

/** The element as an object; anything else reads as an empty object. */
internal fun JsonElement?.asObject(): JsonObject = this as? JsonObject ?: JsonObject(emptyMap())

/** The label of tool [name], in the running form while [running] is true. */
internal fun toolTitle(name: String, running: Boolean): String {
    val (active, done) = when (name) {
        "search_current_marketplace" -> "Ищу в этом магазине" to "Поиск в этом магазине"
        "search_other_marketplaces" -> "Ищу в других магазинах" to "Поиск в других магазинах"
        "search_yandex_products" -> "Ищу предложения на Яндексе" to "Предложения на Яндексе"
        "general_web_search" -> "Ищу в интернете" to "Поиск в интернете"
        "get_product_reviews" -> "Читаю отзывы" to "Отзывы"
        "extract_current_page", "fetch_and_extract_url" -> "Читаю страницу" to "Страница прочитана"
        "prodrec_best_price", "prodrec_product_deals" -> "Сравниваю цены" to "Цены по магазинам"
        else -> "Выполняю $name" to name
    }
    return if (running) "$active…" else done
}

/** Body of POST /v1/agent/tool-result: the tool's data, or its error, with the call's telemetry. */
internal fun buildToolResult(
    runId: String,
    toolId: String,
    toolName: String,
    response: JsonObject?,
    error: String?,
    latencyMs: Long,
): JsonObject = buildJsonObject {
    put("run_id", runId)
    put("tool_id", toolId)
    if (error != null) put("error", error) else put("data", response ?: JsonObject(emptyMap()))
    putJsonObject("telemetry") { ToolResultRecorder(latencyMs, response, toolName)(this) }
}

/**
 * The events the run shows for a finished client tool before the server answers: its tool_result,
 * carrying the data or the error that was sent.
 */
internal fun toolEvents(
    runId: String,
    sessionId: String,
    toolName: String,
    response: JsonObject?,
    result: JsonObject,
): List<AgentEvent> = listOf(
    AgentEvent("tool_result", buildJsonObject {
        put("run_id", runId)
        put("chat_id", sessionId)
        put("tool_id", stringField("tool_id", result))
        put("tool_name", toolName)
        result["error"]?.let { put("error", it) }
        response?.let { put("data", it) }
    }),
)
