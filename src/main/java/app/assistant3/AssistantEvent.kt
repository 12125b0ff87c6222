package app.assistant3

/**
 * What the assistant chat screen reports to its ViewModel.
 */
sealed interface AssistantEvent {
    /** Text sent from the composer or a suggestion; [entryPoint] names where it came from. */
    data class SendMessage(val text: String, val entryPoint: String?) : AssistantEvent

    data object DialogDismissed : AssistantEvent

    /** The top bar's report button opens the report dialog. */
    data object OpenReport : AssistantEvent

    data object Close : AssistantEvent

    data object NewChat : AssistantEvent

    data object OpenSettings : AssistantEvent

    data object ErrorDismissed : AssistantEvent

    /** The answer text was copied to the clipboard from the footer under the chat. */
    data object TextCopied : AssistantEvent
}
