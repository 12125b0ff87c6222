package assistant

/**
 * Top-level state; run stays null until a run exists.
 */
data class AssistantSession(
    val chat: Chat = Chat(),
    val run: AssistantRun? = null,
    val streaming: Boolean = false,
    val status: String = "",
    val questionId: String? = null,
    /** The order the products of the chat are listed in; null keeps the assistant's order. */
    val sortOption: String? = null,
) {
    /** The assistant is writing its reply. */
    val isTyping: Boolean get() = streaming
}
