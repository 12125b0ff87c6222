/*
 * Fills a JSON array from a Chat's messages, with the shape chosen by mode. Mode 0 writes one
 * role/content object per plain message, skipping messages with a block and those with blank text.
 * Any other mode writes one name/state object per tool block and ignores non-tool blocks.
 */
package app.assistant2

import assistant.Chat
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class MessageJsonWriter(
    private val state: Chat,
    private val mode: Int,
) : (JsonArrayBuilder) -> Unit {
    override fun invoke(array: JsonArrayBuilder) {
        if (mode == 0) {
            state.messages.filter { it.block == null && !it.text.isBlank() }.forEach { message ->
                array.add(buildJsonObject {
                    put("role", message.role)
                    put("content", message.text)
                })
            }
        } else {
            state.messages.mapNotNull { message ->
                message.block?.takeIf { it.kind == "tool" }
            }.forEach { block ->
                array.add(buildJsonObject {
                    // A null toolName falls back to the block title.
                    put("name", block.toolName ?: block.title)
                    put("state", block.status)
                    // The detail comes from the last line's text, or from the block text when
                    // there are no lines. A blank detail is left out entirely.
                    val detail = block.lines.lastOrNull()?.text ?: block.text
                    if (!detail.isBlank()) {
                        put("detail", detail)
                    }
                })
            }
        }
    }
}
