/*
 * Runs one of two suspend jobs, chosen by the kind set in each constructor. Kind 0 registers a
 * mutator built from a priority and the caller's Job through z0_2.a, then runs a block under the
 * mutex's lock and clears the mutator afterwards. Kind 1 watches a page load. It polls the shared
 * ScrollThresholds every 100 ms and chooses to keep waiting, reload the page once, or complete the
 * deferred result with diagnostics and an empty product list. The watcher also writes back into
 * thresholds and pageLoaded, so other code holding those objects sees the reload.
 */
package app.dispatch3

import android.webkit.WebView
import app.webview.DiagnosticsBlock
import app.webview.HiddenToolCollector
import app.webview.ScrollThresholds
import app.webview.ToolRequest
import app.webview.elapsedSeconds
import app.webview.failRequest
import app.ui.a0_2
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.w_2
import kotlin.jvm.internal.x_2
import kotlin.math.min
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonObject
import app.dispatch3.v0_2
import app.dispatch3.x0_2
import app.dispatch3.z0_2
import support.DiagnosticsCollectTask

/**
 * Each instance fills only the field group for its kind; the other lateinit group stays unset, and
 * reading it would throw UninitializedPropertyAccessException.
 */
class PageLoadWatchdog private constructor(
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    private lateinit var priority: v0_2
    private lateinit var mutex: z0_2
    private lateinit var block: suspend (a0_2) -> Any?
    private lateinit var receiver: a0_2

    private lateinit var request: ToolRequest
    private lateinit var jobHandle: CompletableDeferred<JsonObject>
    private lateinit var thresholds: ScrollThresholds
    private lateinit var pageLoaded: Ref.BooleanRef
    private lateinit var webView: WebView
    private lateinit var collector: HiddenToolCollector
    private lateinit var loadStart: w_2
    private lateinit var diagnosticsRef: x_2

    constructor(
        priority: v0_2,
        mutex: z0_2,
        block: suspend (a0_2) -> Any?,
        receiver: a0_2,
    ) : this(0) {
        this.priority = priority
        this.mutex = mutex
        this.block = block
        this.receiver = receiver
    }

    constructor(
        request: ToolRequest,
        jobHandle: CompletableDeferred<JsonObject>,
        thresholds: ScrollThresholds,
        pageLoaded: Ref.BooleanRef,
        webView: WebView,
        collector: HiddenToolCollector,
        loadStart: w_2,
        diagnosticsRef: x_2,
    ) : this(1) {
        this.request = request
        this.jobHandle = jobHandle
        this.thresholds = thresholds
        this.pageLoaded = pageLoaded
        this.webView = webView
        this.collector = collector
        this.loadStart = loadStart
        this.diagnosticsRef = diagnosticsRef
    }

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
            0 -> mutate(scope)
            else -> watch()
        }

    private suspend fun mutate(scope: CoroutineScope): Any? {
        // The !! throws NullPointerException if the caller's coroutine context has no Job.
        val mutator = x0_2(priority, scope.coroutineContext[Job]!!)
        z0_2.a(mutex, mutator)
        return mutex.b.withLock {
            try {
                block(receiver)
            } finally {
                // Clears the current mutator only if it is still this one.
                mutex.a.compareAndSet(mutator, null)
            }
        }
    }

    private suspend fun watch() {
        // Without progress watching there is no polling: one delay for the whole timeout, then the
        // request is failed.
        if (!request.watchProgress) {
            delay(request.timeoutMillis)
            failRequest(jobHandle, "Таймаут загрузки страницы")
            return
        }
        // The loop stops only once jobHandle is completed, either by the report branch below or by
        // any other holder of the deferred.
        while (!jobHandle.isCompleted) {
            delay(100L)
            val elapsed = elapsedSeconds(loadStart)
            val limit = thresholds.limitSeconds
            val dataAt = thresholds.dataAt
            // For example, dataAt 5.0 gives 19.0; with no dataAt, no reload yet, settleSeconds 20
            // and limitSeconds 30, it is min(30, 0 + 20) = 20.
            val waitUntil =
                if (dataAt != null) {
                    dataAt + 14
                } else {
                    min(limit, (thresholds.reloadedAt ?: 0.0) + thresholds.settleSeconds)
                }
            val navigated = thresholds.navigated
            // Keep waiting, reload the page once while enough time is left, or report what was gathered.
            val action =
                if (!navigated && elapsed < waitUntil) {
                    "wait"
                } else if (!navigated && thresholds.dataAt != null || thresholds.reloadedAt != null || !(limit - elapsed >= 8.0)) {
                    // Data seen without a navigation is reported as "api" or "collector" depending
                    // on useApi; every other exit is reported as "navigation".
                    if (!navigated && thresholds.dataAt != null) {
                        if (thresholds.useApi) "api" else "collector"
                    } else {
                        "navigation"
                    }
                } else {
                    // A reload happens only when there has been no earlier reload and at least 8 s
                    // remain, e.g. limit 30 at elapsed 20. Clearing dataAt and navigated makes the
                    // next waitUntil min(limit, reloadedAt + settleSeconds).
                    thresholds.reloadedAt = elapsed
                    thresholds.navigated = false
                    thresholds.dataAt = null
                    "reload"
                }
            if (action != "wait") {
                if (action == "reload") {
                    // pageLoaded is reset before loadUrl so it reads false until something sets it
                    // again for the reloaded page.
                    pageLoaded.element = false
                    webView.loadUrl(request.url)
                } else {
                    // Diagnostics collection is capped at 2000 ms; on timeout diagnostics is null
                    // and is still passed to DiagnosticsBlock.
                    val diagnostics = withTimeoutOrNull(2000L, DiagnosticsCollectTask(webView, collector, null, 3))
                    jobHandle.complete(
                        buildJsonObject {
                            // Completing the deferred makes isCompleted true, so the loop exits on
                            // its next check.
                            putJsonObject("diag", DiagnosticsBlock(diagnostics, diagnosticsRef, action, thresholds, webView, loadStart, 0))
                            put("products", JsonArray(emptyList()))
                        },
                    )
                }
            }
        }
    }
}
