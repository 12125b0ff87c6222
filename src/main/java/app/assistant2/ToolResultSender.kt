package app.assistant2

import app.icons.Icon
import app.store.ProductStore

class ToolResultSender(
    private val client: ProductStore,
    private val sessionId: String,
    private val request: json.FormBody,
    private val channelInfo: assistant.AssistantProduct,
    private val toolId: String,
    private val toolKind: String,
) {
    suspend operator fun invoke() {
        // A failed tool call is reported back as an {"error": ...} result
        val result: json.FormBody = try {
            (client.store as ProductStore).callTool(sessionId, request, channelInfo.url, null)
        } catch (e: Exception) {
            // Cancellation must propagate, not become a tool error result sent to the agent.
            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
            // A null exception message falls back to "client_tool_failed", so the error result
            // always carries a non-null string.
            json.FormBuilder().also { Icon.put(it, "error", e.message ?: "client_tool_failed") }.build()
        }
        (client.agent as AgentClient).sendWithTimeout(Icon.toolResult(toolId, toolKind, sessionId, result, null, 0L))
    }
}
