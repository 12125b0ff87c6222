/*
 * Records one assistant run over a chat as an immutable value: streaming state, status, order,
 * error, live activities and duration.
 */
package assistant

data class AssistantRun(
    val chat: Chat,
    val runId: String? = null,
    val streaming: Boolean = false,
    val status: String = "",
    val questionId: String? = null,
    val foreground: Boolean = true,
    val selection: String? = null,
    val order: List<String> = emptyList(),
    val error: String? = null,
    val liveActivities: List<AssistantBlock> = emptyList(),
    val durationMs: Long? = null,
)
