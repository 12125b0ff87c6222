package assistant

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Сообщение диалога с ассистентом.
 *
 * @property block  карточка, приложенная к сообщению; null — сообщение без карточки.
 */
@Serializable
public data class Message(
    val id: String = UUID.randomUUID().toString(),
    val role: String,
    val text: String,
    val block: @Serializable(with = AssistantBlockSerializer::class) AssistantBlock? = null,
    val runId: String? = null,
)
