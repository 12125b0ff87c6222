/*
 * Runs one streamed assistant reply for the run identified by chatId, then settles the shared
 * ChatViewModel state. It builds a request body and streams events from manager.api.streamChat
 * into an AssistantEventHandler. Afterwards it closes any run still marked streaming with a "done"
 * block. A failure is reported, published as an error block with a category label, and may queue
 * an InterruptedRun for automatic retry. Each state change is guarded by manager.runId == chatId,
 * so a run that has been replaced leaves the newer run alone, and the finally block clears the run
 * and starts any queued retry last.
 */
package app.assistant2

import android.os.Build
import android.os.SystemClock
import app.network.ApiException
import app.network.EmptyBodyException
import assistant.AssistantBlock
import assistant.AssistantPage
import assistant.AssistantSession
import assistant.firstUserText
import assistant.applyBlock
import errors.errorBlock
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onCompletion
import logging.ErrorReporter

internal suspend fun CoroutineScope.sendChatMessage(
    manager: ChatViewModel,
    chatId: String,
    chatState: AssistantSession,
    model: String,
    request: AssistantPage?,
    startTime: Long
) {
    // These three mutable holders are handed to the event handler, which can change them while the
    // stream is collected.
    val retryCount = Ref.BooleanRef()
    val doneBlocks = mutableSetOf<String>()
    val awaitedToolBlocks = mutableSetOf<Pair<String, String>>()
    // Tells ErrorReporter which stage failed: "session" if currentUser throws, "request" for
    // everything after it.
    var phase = "session"

    try {
        manager.sessions.currentUser()

        phase = "request"
        val osVersion = Build.VERSION.RELEASE
        val body = chatRequestBody(
            chatId,
            chatState.chat,
            model,
            manager.recorder.appVersion,
            request?.url,
            request?.title
        )
        val requestStartRealtime = SystemClock.elapsedRealtime()
        val assistantListener =
            AssistantEventHandler(
                session = manager,
                runId = chatId,
                firstTokenFlag = retryCount,
                startedAt = requestStartRealtime,
                clarifyShown = doneBlocks,
                noticeShown = awaitedToolBlocks,
                analytics = startTime,
                config = request
            )
        // collect suspends until the stream ends, and onCompletion calls onStreamClosed whether
        // the flow finishes normally or with an error.
        channelFlow { manager.api.streamChat(body, this) }
            .onCompletion { manager.onStreamClosed() }
            .collect(assistantListener)

        // Only a run that is still current may finish the message; if another run has taken runId,
        // nothing is published here.
        if (manager.runId == chatId) {
            val lastRun = manager.state.value.run
            if (lastRun != null && lastRun.streaming) {
                var final = applyBlock(lastRun, chatId, AssistantBlock(
                    kind = "done"
                ), System.currentTimeMillis())
                val status = final.error

                // Проверяем на пустой ответ
                if (status == "empty" && manager.autoRetryEnabled) {
                    val text = firstUserText(manager.state.value.chat, chatId)
                    if (text != null) {
                        manager.pendingRetry = InterruptedRun(
                            chatId,
                            manager.state.value.chat.id,
                            text,
                            request,
                            "other",
                            true,
                            manager.streamStartedAt
                        )
                    }
                }

                // Duration is measured on the elapsedRealtime clock and clamped, so a startTime
                // later than now gives 0 instead of a negative value.
                if (status == null && !final.streaming) {
                    val durationMs = (SystemClock.elapsedRealtime() - startTime).coerceAtLeast(0L)
                    final = final.copy(durationMs = durationMs)
                }
                manager.publishMessage(final, null)
            }
        }
    } catch (error: Exception) {
        // Cancellation is rethrown rather than reported, so the coroutine stops normally, and the
        // finally block still runs.
        if (error is CancellationException) throw error

        ErrorReporter.report(phase, error)
        if (manager.runId == chatId) {
            if (manager.autoRetryEnabled) {
                val chat = manager.state.value.chat
                val text = chat.messages.firstOrNull {
                    it.role == "user" && it.runId == chatId && !it.text.isBlank()
                }?.text
                if (text != null) {
                    val chatKey = manager.state.value.chat.id
                    val errorText = manager.errorMessageFor(error)
                    // Ошибки авторизации и валидации повторять бессмысленно
                    val retryable = !(error is ApiException && listOf(401, 403, 409, 422).contains(error.statusCode))
                    manager.pendingRetry = InterruptedRun(
                        chatId,
                        chatKey,
                        text,
                        request,
                        errorText,
                        retryable,
                        manager.streamStartedAt
                    )
                }
            }
            // A 401 expires the session, passing along the cookie expiry carried by the exception.
            if (error is ApiException && error.statusCode == 401) {
                manager.sessions.expireIfCurrent(error.cookieExpiry)
            }
            val run = manager.state.value.run
            if (run != null) {
                manager.publishMessage(
                    applyBlock(run, chatId, errorBlock(error), System.currentTimeMillis()),
                    when (error) {
                        is ApiException -> "http_" + error.statusCode
                        is EmptyBodyException -> "protocol"
                        is UnknownHostException -> "dns"
                        is SocketTimeoutException -> "timeout"
                        is SSLException -> "tls"
                        is IOException -> "transport"
                        else -> "local"
                    }
                )
            }
        }
    } finally {
        // The job group is cancelled whether or not this run is still current.
        manager.jobRegistry.cancelGroup(chatId)
        if (manager.runId == chatId) {
            manager.runId = null
            manager.autoRetryEnabled = false

            // Если поток остановлен до завершения, фиксируем блок done
            val final = manager.state.value.run
            // Covers a stream stopped by an error or by cancellation before its done block: the
            // run is closed and published with a null category.
            if (final != null && final.streaming) {
                val updated = applyBlock(final, chatId, AssistantBlock(
                    kind = "done"
                ), System.currentTimeMillis())
                manager.publishMessage(updated, null)
            }

            manager.endStream()

            // The retry starts only after endStream, once this stream's state has been reset.
            if (manager.pendingRetry != null) {
                manager.retryInterrupted()
            }
        }
    }
}
