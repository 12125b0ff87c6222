/*
 * Runs one of several deferred tasks on whatever thread executes it, chosen by an integer kind and
 * fed up to four untyped arguments that each branch casts back to the types it needs. Kinds 0 to 6
 * forward their arguments to static helpers. Kind 7 checks a work spec and may cancel and
 * reschedule it. Kind 8 throttles WebView screenshots taken through PixelCopy, kind 9 gathers
 * Compose semantics bounds to mask, and any other kind streams a logcat process into replay
 * console events.
 */
package com.my.tracker.obfuscated

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.SystemClock
import android.view.PixelCopy
import android.view.View
import android.webkit.WebView
import androidx.work.impl.WorkDatabase
import com.my.tracker.personalize.PersonalizeApiClient
import com.my.tracker.personalize.PersonalizeRequest
import com.my.tracker.personalize.PersonalizeResponse
import com.posthog.internal.replay.RRPluginEvent
import com.posthog.internal.replay.capture
import compose.ComposeWidgetFinder
import compose.MaskTags
import app.dispatch.DispatchLambda
import instance.PostHogInstance
import io.appmetrica.analytics.impl.I0
import io.appmetrica.analytics.impl.O0
import io.appmetrica.analytics.plugins.PluginErrorDetails
import java.util.GregorianCalendar
import kotlin.jvm.internal.Ref
import logcat.LogcatIntegration
import app.logcat.LogcatParser
import platform.SemanticsRoot
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import semantics.SemanticsKeys
import semantics.SemanticsNodes
import semantics.TreeNode
import storage.DbHelper
import webview.Capture
import webview.CaptureState
import app.webview.PixelCopyListener
import webview.ViewSnapshot
import work.SpecQuery
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.Configuration

/**
 * Runnable that performs one of several deferred tasks, selected by [kind],
 * with up to four task arguments.
 */
class TaskDispatcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : Runnable {

    /**
     * Stores the context as the first argument and tags the task as kind 2, so callers can pass
     * shell arguments in their natural order while the kind 2 branch reads them back as second,
     * third, fourth and then first.
     */
    constructor(
        commands: ArrayList<*>?,
        command: String?,
        listener: ShellCommands.ShellListener?,
        context: Context?
    ) : this(context, commands, command, listener, 2)

    /**
     * Each branch casts positionally, so a value of the wrong type throws ClassCastException.
     * Branches that cast to non-null types also throw on a null argument.
     */
    override fun run() {
        when (kind) {
            // Kinds 0 to 6 only cast the four arguments to nullable types in order and hand them
            // to a static helper, so nulls pass straight through to it.
            0 -> JobHandle.execute(first as Context?, second as Request?, third as Listener?, fourth as Outcome?)
            1 -> SessionManager.start(first as SessionManager?, second as SessionConfig?, third as Boolean?, fourth as SessionCallback?)
            // The stored order is rotated back here: the context, held first, goes last in the
            // call.
            2 -> ShellCommands.execute(second as ArrayList<*>?, third as String?, fourth as ShellCommands.ShellListener?, first as Context?)
            3 -> PersonalizeApiClient.fetch(
                first as PersonalizeApiClient?,
                second as PersonalizeApiClient.OnCompleteListener?,
                third as PersonalizeRequest?,
                fourth as String?
            )
            4 -> PersonalizeApiClient.handleResponse(
                first as PersonalizeApiClient?,
                second as PersonalizeApiClient.OnCompleteListener?,
                third as PersonalizeRequest?,
                fourth as PersonalizeResponse?
            )
            5 -> I0.a(first as I0?, second as String?, third as String?, fourth as String?)
            6 -> O0.a(first as O0?, second as String?, third as String?, fourth as PluginErrorDetails?)
            7 -> {
                val database = first as WorkDatabase
                val key = second as WorkGenerationalId
                val schedulers = third as List<Scheduler>
                val config = fourth as Configuration
                val queries = database.workSpecDao()
                val id = key.workSpecId
                // The query on the spec id must yield a Boolean. When it is false, the id is
                // cancelled in every scheduler before scheduling runs again over the same list.
                if (!(DbHelper.runQuery(queries.database, true, false, SpecQuery(id, 3)) as Boolean)) {
                    for (scheduler in schedulers) {
                        scheduler.cancel(key.workSpecId)
                    }
                    Schedulers.schedule(config, database, schedulers)
                }
            }
            8 -> {
                val tracker = first as androidx.lifecycle.u0_2
                val key = second as String
                val shouldCapture = third as DispatchLambda
                val webView = fourth as WebView
                (tracker.d as LinkedHashMap<Any?, Any?>).remove(key)
                if (shouldCapture.invoke() as Boolean) {
                    // A screenshot needs the Activity's window, which is only found when the
                    // WebView's context is a MutableContextWrapper around an Activity; otherwise
                    // the branch does nothing more.
                    val wrapper = webView.context as? MutableContextWrapper
                    val activity = wrapper?.baseContext as? Activity
                    if (activity != null) {
                        val rect = Rect()
                        // The visible rect is in the view's own coordinates and is shifted by the
                        // view's window position, because PixelCopy reads from the window. For
                        // example, local (0,0,400,300) at window position (20,100) becomes
                        // (20,100,420,400).
                        if (webView.getLocalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0) {
                            val location = IntArray(2)
                            webView.getLocationInWindow(location)
                            rect.offset(location[0], location[1])
                            val states = tracker.c as LinkedHashMap<Any?, Any?>
                            // Capture state is kept per key in the map in tracker.c and is created
                            // on first use.
                            val state = states.getOrPut(key) { CaptureState() } as CaptureState
                            // The URL, scroll offsets and size form the snapshot that is compared
                            // with the last capture; a null URL is stored as an empty string.
                            val snapshot = ViewSnapshot(
                                webView.url ?: "",
                                webView.scrollX,
                                webView.scrollY,
                                webView.width,
                                webView.height
                            )
                            val uptimeMillis = SystemClock.uptimeMillis()
                            // A new capture starts only when none is pending and the view changed or a second has passed.
                            val capture: Capture? = if (state.pending == null) {
                                val last = state.last
                                // Setting pending blocks later runs until it is cleared. Example:
                                // if the last capture was at 5000 ms with an equal snapshot, a run
                                // at 5600 ms is skipped (600 < 1000) and a run at 6000 ms
                                // captures.
                                if (last == null || last.snapshot != snapshot || uptimeMillis - last.time >= 1000L) {
                                    Capture(state.id, snapshot, uptimeMillis).also { state.pending = it }
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                            if (capture != null) {
                                // The bitmap width is capped at 320 and the height is scaled to
                                // keep the aspect ratio, with a floor of 1. A 640x1200 rect gives
                                // 320x600. A 1000x2 rect gives 2*320/1000 = 0 by integer division,
                                // which is raised to 1.
                                val width = Math.min(320, rect.width())
                                val bitmap = Bitmap.createBitmap(
                                    width,
                                    Math.max(1, rect.height() * width / rect.width()),
                                    Bitmap.Config.ARGB_8888
                                )
                                try {
                                    // The result reaches PixelCopyListener on the Handler taken
                                    // from tracker.e. The listener receives the bitmap, capture
                                    // and state needed to finish the capture.
                                    PixelCopy.request(
                                        activity.window,
                                        rect,
                                        bitmap,
                                        PixelCopyListener(shouldCapture, tracker, webView, capture, state, key, bitmap),
                                        tracker.e as Handler
                                    )
                                } catch (e: IllegalArgumentException) {
                                    // When request throws, no listener callback follows, so the
                                    // capture is finished here as unsuccessful and the bitmap is
                                    // recycled.
                                    state.finish(capture, false)
                                    bitmap.recycle()
                                }
                            }
                        }
                    }
                }
            }
            9 -> {
                val view = first as View
                val settings = (second as ComposeWidgetFinder).config
                val found = third as Ref.BooleanRef
                val widgets = fourth as ArrayList<Any?>
                try {
                    // When the view is not a SemanticsRoot, or it has no semantics owner, control
                    // falls through to the log line and found stays false.
                    val root = view as? SemanticsRoot
                    if (root != null) {
                        val semanticsTree = root.semanticsOwner
                        if (semanticsTree != null) {
                            val nodes = LinkedHashMap<Any?, Any?>()
                            val rootNode = SemanticsNodes.create(semanticsTree.rootNode, true)
                            // A detached root leaves the map empty; the loop then adds nothing but
                            // found is still set to true.
                            if (!rootNode.layout.detached) {
                                SemanticsNodes.collect(nodes, rootNode)
                            }
                            for (node in nodes.values.toList() as List<TreeNode>) {
                                val hasEditableText = node.config().properties.contains(SemanticsKeys.EDITABLE_TEXT)
                                val hasText = node.config().properties.contains(SemanticsKeys.TEXT)
                                node.config().properties.contains(SemanticsKeys.PASSWORD)
                                val hasDescription = node.config().properties.contains(SemanticsKeys.CONTENT_DESCRIPTION)
                                val masked = ComposeWidgetFinder.hasTag(node, MaskTags.MASK)
                                // An UNMASK tag excludes a node entirely. Otherwise a node is
                                // added when it has the MASK tag, text or editable text, or,
                                // lacking both kinds of text, a content description.
                                if (!ComposeWidgetFinder.hasTag(node, MaskTags.UNMASK)) {
                                    if (masked) {
                                        widgets.add(ComposeWidgetFinder.toRect(node.bounds()))
                                        continue
                                    }
                                    if (!hasEditableText && !hasText) {
                                        if (hasDescription) {
                                            widgets.add(ComposeWidgetFinder.toRect(node.bounds()))
                                        }
                                        continue
                                    }
                                    widgets.add(ComposeWidgetFinder.toRect(node.bounds()))
                                }
                            }
                            // found becomes true only on this path, and the return skips the
                            // failure log below.
                            found.element = true
                            return
                        }
                    }
                    settings.logger.log("View is not a RootForTest: $view")
                } catch (e: Throwable) {
                    // Any failure is logged and leaves found unchanged, so the caller sees the
                    // same result as for a non-root view.
                    settings.logger.log("Session Replay findMaskableComposeWidgets (main thread) failed: $e")
                }
            }
            else -> {
                // Every kind not matched above lands here, including negative values.
                val command = first as ArrayList<String>
                val integration = second as LogcatIntegration
                val parser = third as LogcatParser
                val instance = fourth as PostHogInstance?
                val process = try {
                    // When the process cannot be started, the task ends silently and running is
                    // never set.
                    Runtime.getRuntime().exec(command.toTypedArray())
                } catch (e: Throwable) {
                    return
                }
                try {
                    // use closes the reader on every exit. running is set to true only once the
                    // stream is open.
                    process.inputStream.bufferedReader().use { reader ->
                        integration.running = true
                        var line: String? = null
                        // Forwards logcat lines as console events while replay is active and the integration runs.
                        do {
                            // Errors on a single line are swallowed so one bad line does not stop
                            // the stream. The loop ends at end of stream, when readLine returns
                            // null or fails, or when running is cleared.
                            try {
                                // Resetting line first is what lets a throwing readLine end the
                                // loop, because line stays null for the while condition.
                                line = null
                                line = reader.readLine()
                                val current = line
                                // Without an instance, or while replay is inactive, lines are
                                // still read but dropped.
                                val replayActive = integration.instance?.isActive() ?: false
                                if (replayActive && !current.isNullOrEmpty() &&
                                    !current.contains("PostHog") && !current.contains("StrictMode")
                                ) {
                                    val entry = parser.parse(current)
                                    if (entry != null) {
                                        val properties = LinkedHashMap<String, Any>()
                                        // The parsed entry holds the level first, a calendar
                                        // second, a tag third and a message fourth.
                                        properties["level"] = (entry.first as String).toString()
                                        try {
                                            val tag = (entry.third as String?)?.trim() ?: ""
                                            val message = (entry.fourth as String?)?.trim() ?: ""
                                            // The payload is a single string made from the trimmed
                                            // tag and message; for example, tag " Net " and
                                            // message "ok " give "Net: ok".
                                            properties["payload"] = listOf("$tag: $message")
                                            // The log line's own timestamp is used when parsed;
                                            // otherwise the integration's date provider supplies
                                            // the current time.
                                            val time = (entry.second as GregorianCalendar?)?.time?.time
                                                ?: integration.config.dateProvider.currentTimeMillis()
                                            // The event is captured with the instance passed to
                                            // this task, while the activity check above uses
                                            // integration.instance.
                                            listOf(RRPluginEvent("rrweb/console@1", properties, time)).capture(instance)
                                        } catch (e: Throwable) {
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                            }
                        } while (line != null && integration.running)
                    }
                } catch (e: Throwable) {
                }
                // The process is destroyed after the stream ends or any read error, but not when
                // exec failed, since that path already returned.
                process.destroy()
            }
        }
    }
}
