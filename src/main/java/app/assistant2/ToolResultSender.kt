/*
 * Runs one tool call through the product store for the session and channel URL, then sends the
 * built tool result over the agent transport, so a result goes out whether the call succeeded or
 * failed.
 */
package app.assistant2

import app.agent.AgentContext
import app.products.ProductStore
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ToolResultSender(
    private val client: AgentContext,
    private val sessionId: String,
    private val request: JsonObject,
    private val channelInfo: assistant.AssistantProduct,
    private val toolId: String,
    private val toolKind: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // A failed tool call is reported back as an {"error": ...} result
        val result: JsonObject = try {
            (client.base as ProductStore).callTool(sessionId, request, channelInfo.url, null)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops instead of sending a result.
            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
            // An exception without a message falls back to the fixed text client_tool_failed.
            buildJsonObject { put("error", e.message ?: "client_tool_failed") }
        }
        (client.transport as AgentClient).sendWithTimeout(buildToolResult(toolId, toolKind, sessionId, result, null, 0L))
    }
}
