/*
 * Action for a tapped history chat; it opens that chat.
 */
package app.assistant.ui

import assistant.Chat

internal data class ChatClicked(val chat: Chat) : ChatAction
