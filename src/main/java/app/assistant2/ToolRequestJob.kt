/*
 * Runs one tool call for a chat run, reports its result and events, and posts a failed tool block
 * when anything went wrong. The call is limited to 55 seconds, and a non-blank "error" field in
 * its response counts as a failure. Call and delivery problems both end up in errorMessage, while
 * cancellation is always rethrown. The query is checked against the service's current runId before
 * sending and again before posting, so output from a superseded run is dropped.
 */
package app.assistant2

import android.os.SystemClock
import app.network.ApiException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import assistant.AssistantBlock
import assistant.AssistantPage
import assistant.applyBlock
import session.SessionRepository
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class ToolRequestJob(
    private val service: ChatViewModel,
    private val query: String,
    private val toolId: String,
    private val sourceId: String,
    private val sessionId: String,
    private val arguments: JsonObject,
    private val config: AssistantPage?
) {
    suspend operator fun invoke() {
        // startedAt: used to report how long the tool took
        val startedAt = SystemClock.elapsedRealtime()
        var response: JsonObject? = null
        var errorMessage: String? = null

        try {
            // On expiry this throws TimeoutCancellationException, which the first catch turns into
            // a timeout message.
            val result = withTimeout(55_000L) {
                service.store.callTool(sourceId, arguments, config?.url, null)
            }
            response = result
            val rawError = result["error"]
            val errorPrimitive = rawError as? JsonPrimitive
            // The response is kept even when it carries an error, so the result still includes it.
            errorMessage = errorPrimitive?.contentOrNull?.takeIf { !it.isBlank() }
        } catch (e: TimeoutCancellationException) {
            errorMessage = "Таймаут выполнения инструмента"
        } catch (e: Exception) {
            // Cancellation is rethrown so that a stopped job is not reported as a tool failure.
            if (e is CancellationException) throw e
            errorMessage = e.message ?: "Не удалось выполнить инструмент"
        }

        coroutineContext.ensureActive()
        // Another run has started, so this result is discarded.
        if (query != service.runId) return

        try {
            val result = buildToolResult(
                query, toolId, sourceId, response, errorMessage,
                SystemClock.elapsedRealtime() - startedAt
            )
            for (event in toolEvents(query, sessionId, sourceId, response, result)) {
                // Each event is applied in its own coroutine on the service scope; this job does
                // not wait for them.
                service.scope.launch { service.applyEvent(event) }
            }
            service.sessions.currentUser()
            try {
                service.api.sendToolResult(result)
            } catch (e: ApiException) {
                // on 401 refresh the credentials once and retry
                if (e.statusCode != 401) throw e
                // Retries only once and only if the session could be renewed; a second failure
                // goes to the outer catch.
                if (!service.sessions.ensureSession(e.cookieExpiry)) throw e
                service.api.sendToolResult(result)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A delivery failure replaces any earlier tool error message.
            errorMessage = "Не удалось передать результат инструмента: " + service.errorMessageFor(e)
        }

        if (errorMessage == null) return
        // The run may have changed while the result was being sent.
        if (service.runId != query) return

        val block = AssistantBlock(
            "tool", toolId,
            toolTitle(sourceId, false),
            errorMessage,
            "failed",
            toolName = sourceId
        )
        val session = service.state.value.run
        if (session != null) {
            // The block is added only when a run exists, but the chat is persisted either way.
            service.publishMessage(applyBlock(session, query, block, System.currentTimeMillis()), null)
        }
        service.persistChat()
    }
}
