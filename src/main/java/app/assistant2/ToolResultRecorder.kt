/*
 * Applies one of two updates, depending on which constructor built the instance. The latency
 * constructor sets mode 1 and writes tool-result diagnostics into a JSON object builder. These are
 * latency, an extracted count, search progress and a list of diag tags. The chat constructor sets
 * mode 0 and returns the chats map with the chat under chatId given the new title and update time.
 * If that id is absent, the map is returned unchanged.
 */
package app.assistant2

import assistant.Chat
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

class ToolResultRecorder private constructor(
    private val mode: Int,
    private val time: Long,
    private val toolName: String? = null,
    private val result: JsonObject? = null,
    private val chatId: String? = null,
    private val title: String? = null,
) : (Any) -> Any {

    constructor(
        latencyMs: Long,
        result: JsonObject?,
        toolName: String,
    ) : this(
        mode = 1,
        time = latencyMs,
        toolName = toolName,
        result = result,
    )

    constructor(
        chatId: String,
        title: String,
        updatedAt: Long,
    ) : this(
        mode = 0,
        time = updatedAt,
        chatId = chatId,
        title = title,
    )

    override fun invoke(p1: Any): Any {
        if (mode == 1) {
            @Suppress("UNCHECKED_CAST")
            return writeJson(p1 as JsonObjectBuilder)
        }

        @Suppress("UNCHECKED_CAST")
        val chats = p1 as Map<String, Chat>
        val id = chatId ?: return chats
        val chat = chats[id] ?: return chats
        return chats.plus(
            id to chat.copy(
                title = title!!,
                updatedAt = time,
            ),
        )
    }

    private fun writeJson(payload: JsonObjectBuilder) {
        payload.put("latency_ms", time)
        // Without a result or a tool name, only latency_ms is written.
        val body = result ?: return
        val tool = toolName ?: return

        // Page extraction tools count text length and the reviews tool counts the reviews array.
        // Other tools read the numeric count field, and a missing or wrongly typed value gives 0.
        val extractedCount = when (tool) {
            "extract_current_page", "fetch_and_extract_url" ->
                optString("text", body).length

            "get_product_reviews" ->
                (body["reviews"] as? JsonArray)
                    ?.size
                    ?: 0

            else ->
                (body["count"] as? JsonPrimitive)?.intOrNull ?: 0
        }

        payload.put("extracted_count", extractedCount)

        body["_search_progress"]?.let { progress ->
            payload.put("search_progress", progress)
        }

        val diag = buildList {
            if (tool == "get_product_reviews") {
                val rawCount = (body["raw_count"] as? JsonPrimitive)?.intOrNull ?: 0
                payload.put("raw_count", rawCount)
                // Flags reviews that were fetched but none extracted, for example raw_count 5 with
                // an empty reviews array.
                if (rawCount > 0 && extractedCount == 0) {
                    add("silent_zero")
                }
            }

            // Without a _diag object the list ends here, keeping any silent_zero tag already
            // added.
            val searchDiag = body["_diag"] as? JsonObject ?: return@buildList
            payload.put("search_diag", searchDiag)

            // Entries whose value is not an object are skipped and produce no tag.
            searchDiag.forEach { (source, value) ->
                val sourceDiag = value as? JsonObject ?: return@forEach
                // An error, a captcha or a non-200 status means the source was reached but not read.
                val attempted = !optString("error", sourceDiag).isBlank() ||
                        sourceDiag["captcha"] == JsonPrimitive(true) ||
                        (sourceDiag["status"] as? JsonPrimitive)?.intOrNull?.let { it != 200 } == true

                val sourceName = when (source) {
                    "wildberries" -> "wb"
                    "yandex_market" -> "ym"
                    else -> source
                }

                // For example, wildberries with status 403 gives wb_search_unread, while a source
                // with no error, captcha or non-200 status gets the _zero suffix.
                add("${sourceName}_search_${if (attempted) "unread" else "zero"}")
            }
        }

        // diag is written only when at least one tag was added.
        if (diag.isNotEmpty()) {
            payload.put("diag", JsonArray(diag.map { tag -> JsonPrimitive(tag) }))
        }
    }
}
