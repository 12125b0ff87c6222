/*
 * Keeps one assistant chat session as observable state and drives its reply runs: starting and
 * stopping runs, answering clarifying questions, retrying an interrupted stream once, and sending
 * dialog reports. sendMessage appends the user message, publishes a streaming run, saves the chat
 * and launches the reply job. stop, startChat and retryInterrupted end or replace that run. Each
 * run's state change passes through publishMessage, which also logs an analytics event when a run
 * stops streaming. The runId, the per-run job group in jobRegistry, and pendingRetry are shared
 * across these calls. They must be cleared or cancelled before a new run takes over.
 */
package app.assistant2

import android.os.Build
import android.os.SystemClock
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import app.api.UserApi
import app.browser3.MarketplaceDetector
import app.assistant2.AssistantChatImporter
import app.network.ApiException
import app.network.ApiFailure
import app.network.EmptyBodyException
import app.products.ProductStore
import session.SessionRepository
import app.shell.support.TaggedHolder
import assistant.Message as AssistantMessage
import assistant.AssistantPage
import assistant.AssistantRun
import assistant.AssistantSession
import assistant.Chat
import assistant.DialogReportResult
import assistant.stopChat
import assistant.stopRun
import assistant.ReportReason
import assistant.RetryDecision
import assistant.SessionExpired
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.UUID

class ChatViewModel(
    internal val api: AgentClient,
    internal val store: ProductStore,
    internal val chats: AssistantChatImporter,
    internal val tabChats: TabChatRepository,
    internal val sessions: SessionRepository,
    internal val recorder: AssistantClientInfo,
    internal val analytics: AnalyticsSink,
    private val logger: UserApi,
    applicationScope: CoroutineScope,
) {
    /**
     * Launched work inherits the application scope's context, so it lives as long as that scope,
     * and it starts on the main thread without a dispatch when already there.
     */
    internal val scope = CoroutineScope(applicationScope.coroutineContext + Dispatchers.Main.immediate)
    /**
     * The only mutable copy of the session; the screen sees it through the read-only stateHolder.
     */
    internal val state = MutableStateFlow(AssistantSession())
    val stateHolder: StateFlow<AssistantSession> = state.asStateFlow()
    /**
     * Carries SessionExpired or plain error text to the screen. trySend never suspends, so an
     * event is dropped if the buffer is full, and each event reaches only one collector of
     * eventFlow.
     */
    internal val events = Channel<Any>(Channel.BUFFERED)
    val eventFlow: Flow<Any> = events.receiveAsFlow()
    /**
     * Jobs are grouped by run id; sendMessage and stop cancel the group of the previous run with
     * cancelGroup.
     */
    internal val jobRegistry = TaggedHolder(scope)
    internal var initialized = true
    internal var streamJob: Job? = null
    internal var replyJob: Job? = null
    internal var titleJob: Job? = null
    internal var syncJob: Job? = null
    internal var backgroundJob: Job? = null
    internal var reportJob: Job? = null
    /**
     * Id of the run in progress, or null after stop; answerClarification and applyEvent fall back
     * or do nothing without it.
     */
    internal var runId: String? = null
    /**
     * Incremented on every startChat and sendMessage.
     */
    internal var generation = 0L

    /**
     * Reset on each user-sent message and raised by an automatic retry; auto-retry requires zero,
     * so a message is retried automatically at most once.
     */
    internal var retryCount = 0
    internal var autoRetryEnabled = false
    internal var streamFailureReported = false
    internal var streamStartedAt = 0L
    /**
     * The last interrupted run, consumed once by retryInterrupted and dropped by startChat,
     * sendMessage and stop.
     */
    internal var pendingRetry: InterruptedRun? = null
    /**
     * When set, startChat and sendMessage launch titleJob to link this tab id to the chat.
     */
    internal var pendingTitle: String? = null
    /** Ключ уточняющего вопроса и момент его показа по elapsedRealtime. */
    internal var clarifyTiming: Pair<String, Long>? = null

    /**
     * On a 401, if expireIfCurrent returns false, the exception's own message, or an empty string,
     * is returned. Otherwise SessionExpired is sent and the code falls through to the ApiFailure
     * message or the fixed connection text.
     */
    suspend fun errorMessageFor(e: Exception): String {
        // 401: если сессия истекла, сообщаем об этом экрану вместо текста ошибки
        if (e is ApiException && e.statusCode == 401) {
            if (!sessions.expireIfCurrent(e.cookieExpiry)) return e.message.orEmpty()
            events.trySend(SessionExpired)
        }
        return (e as? ApiFailure)?.message
            ?: "Не удалось связаться с сервером. Проверьте соединение и повторите"
    }

    /**
     * Maps a failure to an analytics reason, for example 503 to "server" and 404 to "client".
     * SocketTimeoutException is an IOException, so it must be tested before the IOException branch
     * or it would read as "offline".
     */
    private fun errorCategory(e: Exception): String = when (e) {
        is ApiException -> when (e.statusCode) {
            401 -> "needs_auth"
            403 -> "forbidden"
            409 -> "conflict"
            422 -> "invalid_input"
            429 -> "rate_limited"
            in 500..599 -> "server"
            else -> "client"
        }
        is EmptyBodyException -> "server"
        is SocketTimeoutException -> "timeout"
        is IOException -> "offline"
        else -> "other"
    }

    /**
     * Opening another chat invalidates the current run: pending retries and the stream job are
     * dropped, and stop() ends the run before the new chat replaces the session.
     */
    fun startChat(chat: Chat) {
        generation += 1
        pendingRetry = null
        streamJob?.cancel()
        stop()
        setChat(stopChat(chat))
        pendingTitle?.let { selected -> titleJob = scope.launch { consumeChannel(selected, chat) } }
    }

    internal fun persistChat() {
        val chat = state.value.chat
        // Кладём чат в хранилище, помечаем его изменённым и шлём сигнал.
        chats.updateAndSignal(chat)
    }

    /**
     * Replaces the whole session, so run, streaming flag, status and question id return to their
     * defaults.
     */
    internal fun setChat(chat: Chat) {
        state.value = AssistantSession(chat = chat)
    }

    /**
     * Analytics are logged only when the current run with the same runId goes from streaming to
     * not streaming; every other call just copies the run into state.
     */
    fun publishMessage(run: AssistantRun, errorCategory: String? = null) {
        val status = run.status
        val current = state.value.run
        if (current != null && current.runId == run.runId && current.streaming && !run.streaming) {
            val error = run.error
            val event = when {
                // A failure already reported during the stream is not logged a second time.
                error != null && streamFailureReported -> null
                error == "empty" -> AnalyticsEvent2.ASSISTANT_ANSWER_EMPTY
                error != null -> AnalyticsEvent2.ASSISTANT_STREAM_FAILED
                status == "Поиск остановлен" -> AnalyticsEvent2.ASSISTANT_RUN_STOPPED
                else -> AnalyticsEvent2.ASSISTANT_ANSWER_COMPLETED
            }
            // An explicit category wins; otherwise the run's error is kept only if it is one of
            // the four known codes. For example, error "timeout" with no category is logged as
            // "other".
            val reason = errorCategory
                ?: error?.takeIf { it in setOf("network", "session", "generic", "empty") }
                ?: "other"
            if (event != null) {
                analytics.trackEvent(
                    AnalyticsEvent(event, if (error == null) emptyMap() else mapOf(AnalyticsKey.REASON to reason)),
                )
                if (error != null) analytics.trackError(event, reason)
            }
        }
        state.update { session ->
            session.copy(
                chat = run.chat,
                run = run,
                streaming = run.streaming,
                status = status,
                questionId = run.questionId,
            )
        }
    }

    /**
     * Sends a report with the page, marketplace, reason, note, device and transcript of the chat.
     * The request runs on the IO dispatcher.
     */
    suspend fun reportDialog(
        chat: Chat,
        pageUrl: String?,
        reason: ReportReason,
        comment: String,
    ): DialogReportResult {
        sessions.currentUser()
        val osVersion = Build.VERSION.RELEASE
        val messages = chat.messages
        val body = buildJsonObject {
            put("chat_id", chat.id)
            if (pageUrl != null) {
                put("page_url", pageUrl)
            }
            if (pageUrl != null) {
                MarketplaceDetector.detectMarket(pageUrl)?.let { marketplace -> put("marketplace", marketplace) }
            }
            put("reason", reason.code)
            put("note", comment.trim())
            put("app_version", "1.0.0")
            put("os_version", "Android $osVersion")
            put("message_count", messages.size)
            putJsonArray("tool_trace") { MessageJsonWriter(chat, 1)(this) }
            // The transcript is embedded as a JSON string, not as a nested array.
            put("transcript_json", Json.encodeToString(ListSerializer(AssistantMessage.serializer()), messages))
        }
        // On a 401 the request is repeated once, and only if ensureSession succeeds; any other
        // failure propagates to the caller.
        return try {
            withContext(Dispatchers.IO) { api.sendReport(body) }
        } catch (e: ApiException) {
            if (e.statusCode != 401) throw e
            if (!sessions.ensureSession(e.cookieExpiry)) throw e
            withContext(Dispatchers.IO) { api.sendReport(body) }
        }
    }

    /**
     * Order matters: the previous run's jobs are cancelled and runId is replaced before the new
     * run is published, so late events of the old run no longer match the current one.
     */
    fun sendMessage(message: String, pendingPage: AssistantPage?, isRetry: Boolean = false) {
        generation += 1
        pendingRetry = null
        if (!isRetry) retryCount = 0
        val previous = runId
        previous?.let(jobRegistry::cancelGroup)
        replyJob?.cancel()
        val snapshot = state.value
        val id = UUID.randomUUID().toString()
        val started = SystemClock.elapsedRealtime()
        runId = id
        streamFailureReported = false
        streamStartedAt = SystemClock.elapsedRealtime()
        // A chat keeps the page it was first sent from; the pending page is used only when the
        // chat has none yet.
        val sentFrom = snapshot.chat.pageUrl ?: pendingPage?.url
        val submitted = snapshot.chat.copy(pageUrl = sentFrom)
        val now = System.currentTimeMillis()
        publishMessage(
            AssistantRun(
                chat = run {
                    val messages = submitted.messages
                    // The first message names the chat: a 100-character message becomes a
                    // 65-character title.
                    val title = if (messages.isEmpty()) message.take(65) else submitted.title
                    submitted.copy(
                        title = title,
                        messages = messages + AssistantMessage(role = "user", text = message, runId = id),
                        updatedAt = now,
                        suggestions = emptyList(),
                    )
                },
                runId = id,
                streaming = true,
            ),
            null,
        )
        // persistChat reads state.value, so it must follow publishMessage to save the new user
        // message.
        persistChat()
        val work = pendingTitle
        // This is the session as it was before the user message was added; both launched jobs
        // receive it.
        val currentState = snapshot
        work?.let { selected ->
            titleJob = scope.launch { consumeChannel(selected, currentState) }
        }
        replyJob = scope.launch { sendChatMessage(this@ChatViewModel, id, currentState, message, pendingPage, started) }
    }

    /**
     * Ends the current run, if any, and saves the chat when it has messages.
     */
    fun stop() {
        pendingRetry = null
        val previous = runId
        previous?.let(jobRegistry::cancelGroup)
        runId = null
        replyJob?.cancel()
        // The stopped run is published through publishMessage, so the end of the run is reported
        // there.
        state.value.run?.let { message -> publishMessage(stopRun(message, "Поиск остановлен"), null) }
        // The stream is closed in the background with the old id, after runId has already been
        // cleared.
        previous?.let { appId ->
            scope.launch { StreamCloser(this@ChatViewModel, appId, 1)() }
        }
        // The status is replaced only if the session is still marked as streaming.
        state.update { snapshot ->
            snapshot.copy(status = if (snapshot.streaming) "Поиск остановлен" else snapshot.status)
        }
        if (state.value.chat.messages.isNotEmpty()) {
            persistChat()
        }
    }

    /**
     * Decides whether an interrupted stream is retried automatically or shown as an error.
     */
    fun retryInterrupted() {
        val interrupted = pendingRetry ?: return
        val reason = interrupted.reason
        val messageRunId = interrupted.run
        pendingRetry = null
        // If the user has switched chats, the interruption is dropped silently; pendingRetry is
        // already cleared.
        if (state.value.chat.id != interrupted.chatId) return
        val silence = SystemClock.elapsedRealtime() - interrupted.lastActivityAt
        // Auto-retry needs fewer than two minutes of silence, for example 30_000 ms qualifies and
        // 130_000 ms does not. A negative silence shows the error. The retry must also be enabled,
        // unused for this message, and allowed by the run.
        val decision = if (silence in 0L..120_000L && autoRetryEnabled && retryCount == 0 && interrupted.retryable) {
            RetryDecision.AUTO_RETRY
        } else {
            RetryDecision.SHOW_ERROR
        }
        analytics.trackEvent(AnalyticsEvent(AnalyticsEvent2.ASSISTANT_STREAM_INTERRUPTED, mapOf(
            AnalyticsKey.DECISION to if (decision == RetryDecision.AUTO_RETRY) "auto_retry" else "show_error",
            AnalyticsKey.RETRIES_USED to retryCount,
            AnalyticsKey.RUN_ID to messageRunId,
            AnalyticsKey.REASON to reason,
        )))
        if (decision == RetryDecision.AUTO_RETRY) {
            retryCount += 1
            val current = state.value.chat
            // All messages of the interrupted run, including its user message, are removed,
            // because sendMessage adds the prompt again.
            val keep = state.value.chat.messages.filterNot { message -> message.runId == messageRunId }
            setChat(current.copy(messages = keep))
            // isRetry keeps retryCount at 1, so a second interruption of the same message shows
            // the error.
            sendMessage(interrupted.prompt, interrupted.page, isRetry = true)
        } else {
            analytics.trackError(AnalyticsEvent2.ASSISTANT_STREAM_INTERRUPTED, reason)
        }
    }

    fun answerClarification(message: String, pendingPage: AssistantPage?) {
        val s = state.value
        val q = s.questionId
        val id = runId
        // Without an open question or a live run, a non-blank text is sent as a new message only
        // when nothing is streaming; blank text is ignored.
        if (message.isBlank() || q == null || id == null) {
            if (message.isNotBlank() && !s.streaming) sendMessage(message, pendingPage, false)
            return
        }
        // Options of this run's latest clarify block for the open question; an answer matching one
        // of them is logged as a chip tap.
        val prompt = s.chat.messages.lastOrNull { m ->
            m.runId == id && m.block?.kind == "clarify" && m.block?.key == q
        }?.block?.options.orEmpty()
        analytics.trackEvent(AnalyticsEvent(AnalyticsEvent2.ASSISTANT_CLARIFY_ANSWERED, buildMap {
            put(AnalyticsKey.VIA, if (message in prompt) "chip" else "text")
            put(AnalyticsKey.RUN_ID, id)
            // Time since the question was shown is logged only for the same key and is clamped to
            // the Int range.
            clarifyTiming?.takeIf { timing -> timing.first == q }?.let { timing ->
                put(AnalyticsKey.MS, (SystemClock.elapsedRealtime() - timing.second).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt())
            }
        }))
        clarifyTiming = null
        val local = s.run ?: return
        val now = System.currentTimeMillis()
        // The user's answer is appended and the question closed only while the run is still
        // streaming on this question.
        val answered = if (!local.streaming || local.questionId != q || message.isBlank()) local else {
            local.copy(
                chat = local.chat.copy(
                    messages = local.chat.messages + AssistantMessage(role = "user", text = message, runId = local.runId),
                    updatedAt = now,
                ),
                status = "Продолжаю поиск",
                questionId = null,
            )
        }
        publishMessage(answered, null)
        // The answer is sent after the local state update; a failure reaches the screen as text
        // through events.
        scope.launch { sendClarification(id, q, message) }
    }

    /**
     * Same single 401 retry as reportDialog, but it runs on the caller's dispatcher.
     */
    suspend fun fetchItems(chatId: String, beforeId: String): List<*> {
        sessions.currentUser()
        return try {
            api.fetchSuggestions(chatId, beforeId)
        } catch (e: ApiException) {
            if (e.statusCode != 401) throw e
            if (!sessions.ensureSession(e.cookieExpiry)) throw e
            api.fetchSuggestions(chatId, beforeId)
        }
    }

    /** Writes the chats changed in memory to storage. */
    suspend fun sync() = chats.importChats()

    /** The stream of the current reply has ended, however it ended. */
    fun onStreamClosed() {
        streamJob = null
    }

    /** The run is over: the session stops streaming and the chat is kept. */
    fun endStream() {
        // Saving is skipped for a chat with no messages.
        state.update { snapshot -> snapshot.copy(streaming = false) }
        if (state.value.chat.messages.isNotEmpty()) persistChat()
    }

    /**
     * Links [chat] to the browser tab [tabId] (the tab the assistant was opened on), so the tab
     * finds its chat again.
     */
    internal suspend fun consumeChannel(tabId: String, chat: Chat) {
        tabChats.saveChat(tabId, chat.id)
    }

    /**
     * In sendMessage this receives the chat before the user message was added; only its id is
     * used.
     */
    private suspend fun consumeChannel(tabId: String, session: AssistantSession) = consumeChannel(tabId, session.chat)

    /** Sends the answer to the open question; a failure is reported to the screen as text. */
    private suspend fun sendClarification(runId: String, questionId: String, answer: String) {
        try {
            api.submitAnswer(runId, questionId, answer)
        } catch (e: Exception) {
            // Cancellation is rethrown so that stopping a run is not shown as an error.
            if (e is kotlinx.coroutines.CancellationException) throw e
            events.trySend(errorMessageFor(e))
        }
    }

    /** Applies a locally made stream event to the current run, as if the server had sent it. */
    suspend fun applyEvent(event: AgentEvent) {
        val id = runId ?: return
        val now = SystemClock.elapsedRealtime()
        // A new handler is built for each event, with the start time set to now and an empty set
        // of shown clarifications.
        AssistantEventHandler(this, id, startedAt = now, clarifyShown = mutableSetOf(), analytics = now, config = null).emit(event)
    }
}
