package app.assistant3

import assistant.Chat

/** A chat row of the history list was tapped. */
data class ChatSelected(val chat: Chat) : AssistantEvent
