package app.assistant

import assistant.Chat

/**
 * Brings a chat of the legacy state file to the stored shape: messages without text are dropped,
 * and a blank title is taken from the first user message (65 characters, as a new chat's) or
 * falls back to the default.
 */
fun normalizeChat(chat: Chat): Chat {
    val messages = chat.messages.filter { it.text.isNotBlank() || it.block != null }
    val title = chat.title.takeIf { it.isNotBlank() }
        ?: messages.firstOrNull { it.role == "user" }?.text?.trim()?.take(65)
        ?: Chat().title
    return chat.copy(title = title, messages = messages)
}
