/*
 * BackgroundTask packs one of four deferred jobs into a single Runnable: loading feature flags,
 * forwarding a tracker event, measuring text inside a nested snapshot, or injecting a login-check
 * script into a web view. The two secondary constructors put their arguments into the generic
 * slots in the order run() reads them back, so a constructor and its matching branch must change
 * together. Any type other than 0, 1 or 2 falls into the login branch, and the second
 * constructor's type 3 relies on that.
 */
package app.ui2

import android.os.Trace
import android.webkit.WebView
import androidx.lifecycle.u0_2
import app.analytics.FeatureFlagsCallback
import app.cashback.model.KnownApp
import app.font.FontResolver
import app.login.LoginWebViewManager
import app.snapshot.MutableSnapshot
import app.snapshot.Snapshot
import app.snapshot.Snapshots
import app.state.LoginStateListener
import app.text.AnnotatedString
import app.text.TextRange
import app.text.TextStyle
import app.unit.Density
import app.unit.LayoutDirection
import app.webview.LoginCheckCallback
import com.my.tracker.obfuscated.e_2

// The type selects which task run() performs; the other fields hold that task's arguments.
class BackgroundTask(
        val target: Any?,
        val param0: Any?,
        val param1: Any?,
        val param2: Any?,
        val param3: Any?,
        val param4: Any?,
        val type: Int
) : Runnable {

    /**
     * Type 1 stores eventName in param0, json in param1, params in param2, appId in param3 and
     * trackId in param4; run() hands them to e_2.b as param3, param0, param1, param4, param2.
     */
    constructor(
            tracker: e_2,
            appId: Any?,
            eventName: String?,
            json: String?,
            trackId: String?,
            params: Map<*, *>?
    ) : this(tracker, eventName, json, params, appId, trackId, 1)

    /**
     * Type 3 stores url in param0, app in param1, client in param2, viewId in param3 and listener
     * in param4, with manager as target.
     */
    constructor(
            app: KnownApp,
            client: WebView,
            manager: LoginWebViewManager,
            viewId: Int?,
            url: String?,
            listener: LoginStateListener
    ) : this(manager, url, app, client, viewId, listener, 3)

    override fun run() {
        when (type) {
            // The sixth argument is always true for flags loaded through this task.
            0 -> (target as FeatureFlagsLoader).loadFeatureFlags(
                    param0 as String?,
                    param1 as String?,
                    param2 as Map<String, Any>?,
                    param3 as FeatureFlagsCallback?,
                    param4 as FeatureFlagsCallback?,
                    true
            )
            1 -> e_2.b(
                    target as e_2,
                    param3,
                    param0 as String?,
                    param1 as String?,
                    param4 as String?,
                    param2 as Map<Any?, Any?>?
            )
            2 -> {
                val style = target as TextStyle
                val layoutDirection = param0 as LayoutDirection
                // A null span list is replaced by an empty list when the measurement is built.
                val spanStyles = param1 as List<*>?
                val text = param2 as AnnotatedString
                val density = param3 as Density
                val fontResolver = param4 as FontResolver
                Trace.beginSection("BackgroundTextMeasurement")
                try {
                    // Measurement runs in a nested mutable snapshot, so its state changes stay
                    // separate until apply; a current snapshot that is not a MutableSnapshot, or a
                    // null nested snapshot, ends the task with IllegalStateException.
                    val snapshot = (Snapshots.current() as? MutableSnapshot)?.takeNestedMutableSnapshot(null, null)
                            ?: throw IllegalStateException("Cannot create a mutable snapshot of an read-only snapshot")
                    try {
                        // makeCurrent returns the snapshot that was current before, and the
                        // finally block restores it even when measurement throws.
                        val previous = snapshot.makeCurrent()
                        try {
                            u0_2(
                                    text,
                                    TextRange.resolveDefaults(style, layoutDirection),
                                    spanStyles ?: emptyList<Any>(),
                                    density,
                                    fontResolver
                            ).g()
                        } finally {
                            Snapshot.restoreCurrent(previous)
                        }
                    } catch (e: Throwable) {
                        // On failure the nested snapshot is disposed without being applied, and
                        // the error is rethrown.
                        snapshot.dispose()
                        throw e
                    }
                    try {
                        // Changes are applied only after measurement succeeds, and the snapshot is
                        // disposed whether or not check() throws.
                        snapshot.apply().check()
                    } finally {
                        snapshot.dispose()
                    }
                } finally {
                    // endSection sits in finally, so it pairs with beginSection even when creating
                    // the snapshot throws.
                    Trace.endSection()
                }
            }
            else -> {
                val manager = target as LoginWebViewManager
                val app = param1 as KnownApp
                val client = param2 as WebView
                val viewId = param3 as Int?
                val url = param0 as String?
                val listener = param4 as LoginStateListener
                // The app leaves pendingApps before the page check, so it is cleared even when no
                // script gets injected.
                manager.pendingApps.remove(app)
                // Only inject when the web view still shows the same page it was scheduled for.
                if (manager.webViewIds[client] == viewId && client.url == url) {
                    // Each ordinal from 0 to 3 maps to one asset under login/; an ordinal of 4 or
                    // more throws NoWhenBranchMatchedException.
                    val scriptName = when (app.ordinal) {
                        0 -> "ozon"
                        1 -> "wildberries"
                        2 -> "yandex"
                        3 -> "lamoda"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // A script that cannot be read is skipped.
                    val script = runCatching {
                        manager.context.assets.open("login/$scriptName.js").bufferedReader().use { it.readText() }
                    }.getOrNull()
                    if (script != null) {
                        // The callback gets the same manager, view id, url and listener that this
                        // task was scheduled with.
                        client.evaluateJavascript(script, LoginCheckCallback(app, client, manager, viewId, url, listener))
                    }
                }
            }
        }
    }
}
