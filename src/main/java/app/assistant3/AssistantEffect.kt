package app.assistant3

/**
 * One-off effects the assistant chat screen acts on once (sent through the view model's effects
 * channel).
 */
sealed interface AssistantEffect {
    /** Puts [text] on the clipboard. */
    data class CopyText(val text: String) : AssistantEffect
}
