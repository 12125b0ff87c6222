package app.assistant2

import assistant.Chat
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Body of POST /v1/agent/chat: the run id, the chat's text history (the new question last) and the
 * page the chat is about.
 */
fun chatRequestBody(
    runId: String,
    chat: Chat,
    message: String,
    appVersion: String,
    pageUrl: String?,
    pageTitle: String?,
): JsonObject = buildJsonObject {
    put("run_id", runId)
    put("chat_id", chat.id)
    putJsonArray("messages") {
        MessageJsonWriter(chat, 0)(this)
        // The snapshot is taken before the question is appended, so it is added here.
        add(buildJsonObject { put("role", "user"); put("content", message) })
    }
    putJsonObject("page") { PageRef(pageUrl, pageTitle, 0)(this) }
    pageUrl?.let { put("page_url", it) }
    put("app_version", appVersion)
}
