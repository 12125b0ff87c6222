/*
 * Covers both uses of ToolResultRecorder. Built with a latency, a tool result and a tool name, it
 * writes a telemetry payload into a JsonObjectBuilder. Built with a chat id, a title and a time,
 * it maps a chat map to one where that chat is renamed.
 */
package assistant

import app.assistant2.ToolResultRecorder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

class ToolResultRecorderTest {
    @Test
    fun toolResultPayloadCarriesCountsAndDiagnosticTags() {
        // An empty reviews array beside a raw_count of 5, a captcha flag for one market and a 200
        // status for another are the inputs the three diag tags below are expected from.
        val result = buildJsonObject {
            putJsonArray("reviews") {}
            put("raw_count", 5)
            putJsonObject("_diag") {
                putJsonObject("wildberries") { put("captcha", true) }
                putJsonObject("yandex_market") { put("status", 200) }
            }
        }
        val payload = buildJsonObject { ToolResultRecorder(42L, result, "get_product_reviews").invoke(this) }
        assertEquals(42, payload["latency_ms"]!!.jsonPrimitive.int)
        assertEquals(0, payload["extracted_count"]!!.jsonPrimitive.int)
        // The tags are compared as a JSON array, so their order is part of what is checked.
        assertEquals(
            JsonArray(listOf("silent_zero", "wb_search_unread", "ym_search_zero").map(::JsonPrimitive)),
            payload["diag"],
        )
    }

    @Test
    fun pageExtractionCountsTextAndWritesNoDiagWithoutTags() {
        val result = buildJsonObject { put("text", "12345") }
        val payload = buildJsonObject { ToolResultRecorder(1L, result, "extract_current_page").invoke(this) }
        // For page extraction the count is the length of the text: "12345" gives 5.
        assertEquals(5, payload["extracted_count"]!!.jsonPrimitive.int)
        assertFalse(payload.containsKey("diag"))
    }

    @Test
    fun renameChangesTitleAndTimeOfThatChatOnly() {
        val chat = Chat(id = "c1", title = "Старое", updatedAt = 1L)
        val chats = mapOf("c1" to chat)
        @Suppress("UNCHECKED_CAST")
        val renamed = ToolResultRecorder("c1", "Новое", 9L).invoke(chats) as Map<String, Chat>
        assertEquals(chat.copy(title = "Новое", updatedAt = 9L), renamed["c1"])
        // An absent chat id gives back the very same map instance, not a copy.
        assertSame(chats, ToolResultRecorder("missing", "x", 9L).invoke(chats))
    }
}
