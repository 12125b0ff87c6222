/*
 * Runs agent requests on the backend's OkHttp client as suspending calls. sendReport posts a
 * report and suspends until ResponseCallback resumes it with the response. A 200 response is
 * mapped to DialogReportResult, and any other code throws the backend's parsed error. streamChat
 * starts an event-stream chat call whose listener keeps a shared stage reference current. It hands
 * that stage and the producer to SessionStore and stays suspended until the channel closes.
 */
package app.assistant2

import android.util.Log
import app.lambdas.SessionStore
import assistant.DialogReportResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.Response
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

suspend fun AgentClient.sendReport(payload: JsonObject): DialogReportResult {
    val request = backend.buildRequest("/v1/agent/report", "POST", payload)
    val response = suspendCancellableCoroutine<Response> { continuation ->
        val call = backend.httpClient.newCall(request)
        // Cancelling the waiting coroutine also cancels the HTTP call, so an abandoned request is
        // not left running.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(ResponseCallback(continuation))
    }
    return response.use {
        if (it.code != 200) {
            throw backend.parseError(it)
        }
        val body = it.body?.string().orEmpty()
        // An empty or non-JSON body gives null data, so reportId becomes null and emailSent false
        // instead of throwing.
        val data = kotlin.runCatching { Json.parseToJsonElement(body).jsonObject }
            .getOrNull()
        DialogReportResult(
            reportId = data?.get("report_id")?.jsonPrimitive?.longOrNull,
            emailSent = data?.get("email_sent")?.jsonPrimitive?.booleanOrNull == true,
        )
    }
}

suspend fun AgentClient.streamChat(payload: JsonObject, sink: ProducerScope<AgentEvent>) {
    // Starts at queued and is shared with the listener and SessionStore, which read or update it
    // from OkHttp threads.
    val stage = AtomicReference("queued")

    // The derived client sets a 120-second whole-call timeout and the stage listener for this call
    // only, leaving the backend client unchanged.
    val client = backend.httpClient.newBuilder()
        .callTimeout(120, TimeUnit.SECONDS)
        .eventListener(ChatStageListener(stage))
        .build()

    val request = backend.buildRequest(
        "/v1/agent/chat",
        "POST",
        payload
    )
        .newBuilder()
        .header("Accept", "text/event-stream")
        .build()
    val call = client.newCall(request)
    Log.d("BackendNetwork", "operation=chat phase=enqueue")
    call.enqueue(SessionStore(stage, sink, this, 0))
    // Suspends until the channel closes, then cancels the call so the stream is torn down from
    // either side.
    sink.awaitClose { call.cancel() }
}
