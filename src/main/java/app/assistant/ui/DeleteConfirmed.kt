/*
 * Action that removes the stored chat with this id.
 */
package app.assistant.ui

internal data class DeleteConfirmed(val id: String) : ChatAction
