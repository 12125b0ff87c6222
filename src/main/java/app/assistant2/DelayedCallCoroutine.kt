/*
 * sendWithTimeout throws once sendReport exceeds 12 seconds, which also cancels its HTTP call.
 * sendToolResult posts through backend.sendRequest.
 */
package app.assistant2

import kotlinx.serialization.json.JsonObject
import kotlinx.coroutines.withTimeout
import assistant.DialogReportResult

suspend fun AgentClient.sendWithTimeout(payload: JsonObject): DialogReportResult =
    withTimeout(12000L) { sendReport(payload) }

suspend fun AgentClient.sendToolResult(payload: JsonObject) =
    backend.sendRequest("/v1/agent/tool-result", "POST", payload)
