/*
 * Serializable conversation record that gets a random UUID id by default and starts with no
 * messages and a default Russian title.
 */
package assistant

import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
data class Chat(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "Новый диалог",
    val messages: List<Message> = emptyList(),
    val updatedAt: Long = 0L,
    val suggestions: List<String> = emptyList(),
    val pageUrl: String? = null,
)
