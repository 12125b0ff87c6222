package app.assistant.ui

/**
 * What the chat history screen reports: open, rename, delete a chat, start a new one, or go back.
 */
internal sealed interface ChatAction

internal data object StartNewChat : ChatAction

internal data object Back : ChatAction
