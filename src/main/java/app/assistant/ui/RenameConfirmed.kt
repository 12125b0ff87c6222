/*
 * Action carrying a new title for a chat; the title is trimmed and capped before use.
 */
package app.assistant.ui

internal data class RenameConfirmed(val id: String, val title: String) : ChatAction
