/*
 * Holds a chat's id, chat string and update timestamp as one record.
 */
package app.assistant2

data class ChatEntity(
    val id: String,
    val chat: String,
    val updatedAt: Long,
)
