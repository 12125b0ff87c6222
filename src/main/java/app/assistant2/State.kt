/*
 * A serializable chats holder with a fixed serial name and an empty list as default.
 */
package app.assistant2

import assistant.Chat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.misaria.android.feature.assistant.data.BrowserStateChats.State")
data class State(
    val chats: List<Chat> = emptyList()
)
