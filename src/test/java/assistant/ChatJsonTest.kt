/*
 * Round-trips a full chat through kotlinx JSON, including a tool block with links, products and
 * options. A second test checks that MessageSerializer rejects a message that has no text field.
 */
package assistant

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Chats are stored as JSON of [Chat]; blocks go through the hand-written block serializer. */
class ChatJsonTest {
    /**
     * ignoreUnknownKeys lets stored JSON that has extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun storedChatRoundTripsWithBlocks() {
        val block = AssistantBlock(
            kind = "tool", key = "t1", status = "done", toolName = "search_current_marketplace", resultCount = 2,
            lines = listOf(AssistantLine(text = "Обзор", url = "https://example.com/a")),
            products = listOf(AssistantProduct(id = "123456", name = "Наушники", rating = "4.8", reviews = 120, best = true)),
            options = listOf("дешевле"),
        )
        val chat = Chat(
            id = "c1", title = "Наушники", updatedAt = 5L, suggestions = listOf("Сравнить"), pageUrl = "https://ozon.ru/",
            messages = listOf(
                Message(id = "m1", role = "user", text = "наушники", runId = "r1"),
                Message(id = "m2", role = "assistant", text = "", block = block, runId = "r1"),
            ),
        )
        // Equality after decoding requires every block field, including nested lines and products,
        // to survive the round trip.
        val stored = json.encodeToString(Chat.serializer(), chat)
        assertEquals(chat, json.decodeFromString(Chat.serializer(), stored))
        // empty defaults are left out of the stored block
        assertFalse(stored.contains("\"title\":\"\""))
    }

    @Test
    fun messageSerializerNeedsRoleAndText() {
        val message = Message(id = "m1", role = "assistant", text = "Готово", block = AssistantBlock(kind = "done"))
        // A message whose block is a bare done block must decode back equal.
        assertEquals(message, Json.decodeFromString(MessageSerializer, Json.encodeToString(MessageSerializer, message)))
        try {
            // id and role are present but text is missing, so decoding must throw
            // MissingFieldException.
            Json.decodeFromString(MessageSerializer, """{"id":"m1","role":"user"}""")
            throw AssertionError("decoded without text")
        } catch (expected: kotlinx.serialization.MissingFieldException) {
        }
    }
}
