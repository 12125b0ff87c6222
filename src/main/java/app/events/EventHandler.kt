/*
 * Routes several callback interfaces through one class: the kind value and the untyped first and
 * second slots decide which branch each callback runs and what the slots are cast to. build either
 * describes the app and device as a LibraryVersion or runs a component factory inside a trace
 * section. onPostMessage filters WebView messages into one of three things: completing a pending
 * result, launching login, error and product work, or opening URLs and sending drop events. flush
 * deletes or counts persisted events, and apply loads a batch with its metadata. startForeground
 * hands work to an executor together with a cancellation flag. Each branch casts with as and no
 * check, so building an instance with the wrong slot types throws ClassCastException when the
 * callback runs.
 */
package app.events

import app.browser.SwitchTask
import app.cashback.model.KnownApp
import app.actions.ActionDispatcher
import app.compose.SdkInfo
import app.webview.SessionMapper
import app.webview.WebDiagnosticHost
import app.coroutines.SuspendWorker
import app.core.CompletableResult
import app.core.CoroutineDelay
import app.core.CoroutineScope
import app.dispatch3.LambdaDispatcher
import app.dispatch3.UrlOpener
import app.library.LibraryVersion
import app.diagnostics.CollectorError
import app.reporting.CollectorErrorTask
import app.browser3.UrlHelper
import app.browser3.MarketplaceDetector
import json.FormBody
import json.JsonCodec
import json.JsonNumber
import json.JsonNumbers
import app.persistence.MetadataEntry
import app.persistence.PersistedEvent
import app.persistence.SqliteEventStore
import app.persistence.StoreFunction
import app.transport.TransportContext
import app.datatransport.Priority
import app.clienthealth.DropReason
import app.synchronization.CriticalSection
import app.tasks.CompleteListener
import app.tasks.TaskContinuation
import app.components.ComponentSpec
import app.components.InstanceFactory
import app.futures.Completer
import app.futures.Resolver
import app.concurrent.DirectExecutor
import app.concurrent.FlagSetter
import app.work.ForegroundUpdate
import app.work.GuardedTask
import app.functions.Block
import app.messaging.IntentRequest
import app.messaging.RequestDeduplicator
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat.WebMessageListener
import androidx.lifecycle.u0_2
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar
import org.json.JSONObject
import java.io.IOException
import java.net.URI
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/** Shared callback implementation; [kind] selects which behaviour each callback runs. */
class EventHandler : CriticalSection, StoreFunction, CompleteListener, TaskContinuation, InstanceFactory, Resolver,
    WebMessageListener {
    /**
     * kind picks the branch in build (6 or other), onPostMessage (10, 11 or other), flush (0 or
     * other) and startForeground (8 or other). apply, onComplete and removeEntry ignore it.
     */
    @JvmField
    val kind: Int
    /**
     * Payloads whose types are fixed only by the kind and the callback that reads them, for
     * example a package name and an SdkInfo for build with kind 6, or a job and an id list for
     * flush with kind 0.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * For kind 6, returns a LibraryVersion pairing the stored package name with one app or device
     * value. For any other kind, returns whatever the stored ComponentSpec factory builds for the
     * same context.
     */
    override fun build(context: u0_2): Any? {
        when (this.kind) {
            6 -> {
                val packageName = this.first as String
                val sdkInfo = this.second as SdkInfo
                val appContext = context.b(android.content.Context::class.java) as android.content.Context
                return LibraryVersion(
                    packageName = packageName,
                    sdkInfo = when (sdkInfo.kind) {
                        // sdkInfo.kind picks the value. 26 gives the target SDK, 27 the minimum
                        // SDK and 28 the device form factor. Anything else gives the installer
                        // package, passed through FirebaseCommonRegistrar. A missing value becomes
                        // an empty string.
                        26 -> appContext.applicationInfo?.targetSdkVersion?.toString().orEmpty()
                        27 -> appContext.applicationInfo?.minSdkVersion?.toString().orEmpty()
                        // The first matching feature wins, so a device that reports both
                        // television and watch is labelled tv. A device with none of the four
                        // features gets an empty string.
                        28 -> when {
                            appContext.packageManager.hasSystemFeature(
                                "android.hardware.type.television"
                            ) -> "tv"

                            appContext.packageManager.hasSystemFeature(
                                "android.hardware.type.watch"
                            ) -> "watch"

                            appContext.packageManager.hasSystemFeature(
                                "android.hardware.type.automotive"
                            ) -> "auto"

                            appContext.packageManager.hasSystemFeature(
                                "android.hardware.type.embedded"
                            ) -> "embedded"

                            else -> ""
                        }

                        else -> appContext.packageManager
                            .getInstallerPackageName(appContext.packageName)
                            ?.let(FirebaseCommonRegistrar::a)
                            .orEmpty()
                    }
                )
            }

            else -> {
                val name = this.first as String
                val work = this.second as ComponentSpec
                try {
                    // The section is named after the component and ended in finally, so it closes
                    // even when the factory throws.
                    android.os.Trace.beginSection(name)
                    return work.factory.build(context)
                } finally {
                    android.os.Trace.endSection()
                }
            }
        }
    }

    /**
     * Sets kind 10, the onPostMessage branch that completes worker with a parsed payload. tabId is
     * stored as first and later compared with webView.url, so it must be the exact page URL the
     * message is expected from.
     */
    constructor(tabId: String, liveSnapshot: WebDiagnosticHost, worker: CompletableResult) {
        this.kind = 10
        this.first = tabId
        this.second = worker
    }

    /**
     * outside is the listener's main-frame flag and target is the sender origin. Every branch
     * returns at the first failed check, so a filtered message is dropped without any signal to
     * the page.
     */
    @Throws(IOException::class)
    override fun onPostMessage(
        webView: WebView,
        origin: WebMessageCompat,
        target: Uri,
        outside: Boolean,
        extraSize: JavaScriptReplyProxy
    ) {
        when (this.kind) {
            10 -> {
                val liveUrl = this.first as String
                val troubleshooter = this.second as CompletableResult
                // After the WebView navigates away from the stored URL, messages are ignored even
                // if they come from the right origin.
                if (!outside || webView.url != liveUrl) {
                    return
                }
                val targetUrl = target.toString()
                // The sender origin must match the key handed to MarketplaceDetector; messages
                // from any other site are dropped here.
                if (!MarketplaceDetector.matches(targetUrl, "ozon")) {
                    return
                }
                val serialized = origin.getData() ?: return
                // Payloads longer than 16 * 1024 = 16384 characters are discarded before parsing.
                // A parse failure or a result that is not a FormBody leaves the pending result
                // untouched.
                val body = serialized.takeIf { it.length <= 16 * 1024 } ?: return
                val parsed = runCatching {
                    JsonCodec.shared.parseElement(body)
                }.getOrNull() as? FormBody
                if (parsed != null) {
                    troubleshooter.complete(parsed)
                }
                return
            }

            11 -> {
                val owner = this.first as SwitchTask
                val scope = owner.scope as CoroutineScope
                val onCartAdd = this.second as LambdaDispatcher
                // Needs the main-frame flag, and both the sender host and the page's current host
                // must map to the same KnownApp constant. A null webView.url is treated as empty,
                // which parses to no host and fails the check.
                if (
                    outside &&
                    KnownApp.fromHost(target.host) == KnownApp.OZON &&
                    KnownApp.fromHost(Uri.parse(webView.url.orEmpty()).host) == KnownApp.OZON
                ) {
                    val serialized = origin.getData() ?: return
                    // Messages over 2,000,000 characters are dropped entirely. Those up to 16384
                    // characters are also parsed for login and error reports. The product_data
                    // test below applies to anything under the larger cap.
                    if (serialized.length > 2_000_000) {
                        return
                    }
                    if (serialized.length <= 16 * 1024) {
                        val message = SwitchTask.parseJson(serialized)
                        if (
                            message != null &&
                            SwitchTask.stringField("type", message) == "login_state"
                        ) {
                            // logged_in must be a JSON number that JsonNumbers.booleanOrNull turns
                            // into true; a string value or a missing key leaves loggedIn null and
                            // no callback fires. A missing account_id is sent as an empty string.
                            val loggedIn = message["logged_in"]
                                .let { value -> (value as? JsonNumber) }
                                ?.let(JsonNumbers::booleanOrNull)
                            if (loggedIn == true) {
                                onCartAdd.invoke(
                                    KnownApp.OZON,
                                    SwitchTask.stringField("account_id", message).orEmpty()
                                )
                            }
                        }
                        // Collector-side errors are reported with trimmed message, stack and url
                        val error = message?.let { msg ->
                            if (SessionMapper.stringValue("type", msg) != "error") {
                                null
                            } else {
                                // A missing or non-integer collector_version becomes 0. message is
                                // cut to 1000 characters and stack to 500.
                                CollectorError(
                                    collectorVersion = (msg["collector_version"]
                                        .let { value -> (value as? JsonNumber) }
                                        ?.let(JsonNumbers::intOrNull))
                                        ?: 0,
                                    step = SessionMapper.stringValue("step", msg),
                                    message = SessionMapper.stringValue("message", msg)
                                        .take(1000),
                                    stack = SessionMapper.stringValue("stack", msg)
                                        .take(500),
                                    url = runCatching {
                                        val raw = SessionMapper.stringValue("url", msg)
                                        val parsedUrl = URI(raw)
                                        (setOf("http", "https").takeIf { allowed ->
                                            parsedUrl.scheme in allowed &&
                                                !parsedUrl.host.isNullOrBlank()
                                        }
                                            ?.let {
                                                "${parsedUrl.scheme}://${parsedUrl.host}${parsedUrl.rawPath.orEmpty()}"
                                            } ?: "")
                                    }.getOrDefault(""),
                                    timestamp = SessionMapper.stringValue("timestamp", msg),
                                    productId = SessionMapper.stringValue("product_id", msg)
                                )
                            }
                        }
                        if (error != null) {
                            // Reporting runs in a coroutine on the owner's scope, so the message
                            // callback returns without waiting for it.
                            CoroutineDelay.launch(
                                scope,
                                null,
                                null,
                                CollectorErrorTask(owner, error, null, 19),
                                3
                            )
                        }
                    }
                    // A plain substring test for the quoted key, made without parsing. This lets
                    // product messages larger than 16384 characters, up to the 2,000,000 cap,
                    // still reach SuspendWorker along with the current page URL.
                    if ("\"product_data\"" in serialized) {
                        CoroutineDelay.launch(
                            scope,
                            null,
                            null,
                            SuspendWorker(owner, serialized, webView.url.orEmpty(), null, 4),
                            3
                        )
                    }
                }
                return
            }

            else -> {
                // Used for every kind other than 10 and 11. Only http or https senders are
                // accepted, and the data must parse as a JSONObject or the call ends.
                val onOpen = this.first as UrlOpener
                val sink = this.second as ActionDispatcher
                if (!setOf("http", "https").contains(target.scheme)) {
                    return
                }
                val json = runCatching {
                    JSONObject(origin.getData().orEmpty())
                }.getOrNull() ?: return
                // Main-frame messages may ask to open json.url. It is passed to onOpen only if
                // UrlHelper resolves or supports it. A missing url key throws inside runCatching
                // and is ignored.
                if (outside) {
                    (runCatching { json.getString("url") }.getOrNull() as? String)
                        ?.takeIf { candidate ->
                            UrlHelper.resolve(candidate) != null || UrlHelper.isSupported(candidate)
                        }
                        ?.let { onOpen.invoke(it) }
                } else {
                    val safeOrigin = target.host
                    // The dropped name is lowercased, kept only for letters, digits and
                    // underscores, and cut to 24 characters, so "Pop-Up Ad!" becomes "popupad".
                    val safeName = json.optString("dropped")
                        .orEmpty()
                        .lowercase(Locale.ROOT)
                        .filter { ch -> ch.isLetterOrDigit() || ch == '_' }
                        .take(24)
                    // Sent only when the sender host is present and not blank and the cleaned name
                    // is not empty. The host is lowercased and cut to 64 characters, giving for
                    // example window_open_dropped:example.com:popupad.
                    val event = safeOrigin
                        ?.takeIf { it.isNotBlank() && safeName.isNotEmpty() }
                        ?.lowercase(Locale.ROOT)
                        ?.take(64)
                        ?.let { "window_open_dropped:$it:$safeName" }
                    if (event != null) {
                        sink.invoke(event)
                    }
                }
                return
            }
        }
    }

    /**
     * Kind 0 deletes the listed event ids from the events table. Any other kind records one
     * dropped-event count per HashMap entry, keyed by a String with an Int count. Both return
     * null.
     */
    override fun flush(): Any? {
        when (this.kind) {
            0 -> {
                val job = this.first as ToolCallJob
                val toolCall = this.second as Iterable<*>
                val store = job.eventStore as SqliteEventStore
                // An empty id list skips the statement, so no DELETE runs for an empty batch.
                if (toolCall.iterator().hasNext()) {
                    store.database()
                        .compileStatement(
                            "DELETE FROM events WHERE _id in " + SqliteEventStore.toInClause(
                                toolCall
                            )
                        )
                        .execute()
                }
                return null
            }

            else -> {
                val job = this.first as ToolCallJob
                // Each Int count is widened to Long. Keys that are not Strings, or values that are
                // not Ints, make the casts throw partway through the loop.
                for (entry in (this.second as HashMap<*, *>).entries) {
                    (job.clientHealthMetrics as SqliteEventStore).recordLogEventDropped(
                        (entry.value as Int).toLong(),
                        DropReason.INVALID_PAYLOD,
                        entry.key as String
                    )
                }
                return null
            }
        }
    }

    /**
     * Loads up to loadBatchSize events for the requested context. It then tops up from the same
     * backend and extras at the other priorities, attaches each event's stored metadata, and
     * returns the list.
     */
    override fun apply(input: Any?): Any {
        val rows = this.first as SqliteEventStore
        val newRequest = this.second as TransportContext
        val database = input as android.database.sqlite.SQLiteDatabase
        val events = rows.loadEvents(database, newRequest, rows.config.loadBatchSize)
        // Fill the remaining batch with events of the same backend at the other priorities
        for (priority in Priority.values()) {
            if (priority == newRequest.priority) {
                continue
            }
            // Worked case: with a batch size of 200 and 150 events found, 50 are requested at the
            // next priority. Once the batch is full the loop stops early.
            val remaining = rows.config.loadBatchSize - events.size
            if (remaining <= 0) {
                break
            }
            val overflowBuilder = TransportContext.builder()
            overflowBuilder.setBackendName(newRequest.backendName)
            if (priority == null) {
                throw NullPointerException("Null priority")
            }
            overflowBuilder.priority = priority
            overflowBuilder.extras = newRequest.extras
            events.addAll(rows.loadEvents(database, overflowBuilder.build(), remaining))
        }
        val ids = HashMap<Long, MutableSet<MetadataEntry>>()
        // Builds a clause such as event_id IN (1,2,3) from the loaded ids, with commas between
        // entries but none after the last.
        val selection = StringBuilder("event_id IN (")
        var i = 0
        while (i < events.size) {
            selection.append((events[i] as PersistedEvent).id)
            if (i < events.size - 1) {
                selection.append(',')
            }
            i++
        }
        val cursor = database.query(
            "event_metadata",
            arrayOf("event_id", "name", "value"),
            selection.append(')').toString(),
            null,
            null,
            null,
            null
        )
        // The cursor is closed in finally, so a failing read does not leave it open. Rows for the
        // same event collect into one set per id.
        try {
            while (cursor.moveToNext()) {
                ids.getOrPut(cursor.getLong(0)) { HashSet() }
                    .add(
                        MetadataEntry(
                            cursor.getString(1),
                            cursor.getString(2)
                        )
                    )
            }
        } finally {
            cursor.close()
        }
        // Events with metadata are replaced in place through the list iterator, keeping their
        // order, id and transport context. Events without metadata stay exactly as loaded.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as PersistedEvent
            if (event.id in ids.keys) {
                val builder = event.eventInternal.toBuilder()
                for (metadata in ids.get(event.id)!!) {
                    builder.addMetadata(metadata.name, metadata.value)
                }
                iterator.set(
                    PersistedEvent(event.id, event.transportContext, builder.build())
                )
            }
        }
        return events
    }

    /**
     * Gives each call a fresh flag and a FlagSetter listener on the completer's future, then runs
     * a GuardedTask holding the flag, completer and payload on the stored executor. Returns a
     * label for kind 8 and Unit otherwise.
     */
    override fun startForeground(i: Completer): Any? {
        when (this.kind) {
            8 -> {
                val executor = this.first as java.util.concurrent.Executor
                val future = this.second as ForegroundUpdate
                val apply = AtomicBoolean(false)
                // The flag is set when the future is cancelled so the task can skip its work
                i.future?.addListener(
                    FlagSetter(apply, 0),
                    DirectExecutor.INSTANCE
                )
                // The listener is added before execute, so the flag is wired up before the task
                // can start. A null future skips the listener and the flag stays false.
                executor.execute(
                    GuardedTask(
                        apply,
                        i,
                        future,
                        11
                    )
                )
                return "setForegroundAsync"
            }

            else -> {
                val executor = this.first as java.util.concurrent.Executor
                val task = this.second as Block
                val apply = AtomicBoolean(false)
                i.future?.addListener(
                    FlagSetter(apply, 1),
                    DirectExecutor.INSTANCE
                )
                executor.execute(
                    GuardedTask(
                        apply,
                        i,
                        task,
                        12
                    )
                )
                return Unit
            }
        }
    }

    /**
     * Ignores the task's outcome and finishes the stored request with the stored intent, whether
     * the task succeeded or failed.
     */
    override fun onComplete(task: Task<Object>) {
        (this.first as IntentRequest).finish(this.second as Intent)
    }

    /**
     * Removes the pending entry for this key while holding the registry's lock, so a later request
     * with the same key is not treated as a duplicate. Returns the task unchanged so it can be
     * chained.
     */
    override fun removeEntry(listener: Task<Object>): Any? {
        val registry = this.first as RequestDeduplicator
        val type = this.second as String
        synchronized(registry) {
            registry.pendingRequests.remove(type)
            return listener
        }
    }
}
