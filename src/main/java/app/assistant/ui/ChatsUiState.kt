/*
 * UI state holding the history chats, which the view model sorts newest first.
 */
package app.assistant.ui

import assistant.Chat

internal data class ChatsUiState(
    val chats: List<Chat>,
)
