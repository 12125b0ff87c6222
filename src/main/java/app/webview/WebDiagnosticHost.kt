package app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlin.coroutines.resume

/**
 * The hidden diagnostic WebView for product pages. One WebView, never shown to the user, loads a
 * product page and runs the page extractor and the hidden-page probe on it. While a page is
 * pending the view sits behind the current activity's content (so the page lays out and runs as
 * in a tab); with nothing pending, or without an activity, it stays detached.
 */
class WebDiagnosticHost(
    val context: Context,
    val host: BrowserLifecycle,
    val pageScripts: AssetTextReader,
    scope: CoroutineScope,
) {
    /** Points at the current activity while attached, at [context] otherwise. */
    val contextWrapper = MutableContextWrapper(context)

    /** Urls being diagnosed; the view is attached only while this is not empty. */
    val pending = LinkedHashSet<String>()

    private val mutex = Mutex()
    private var pageFinished: CompletableDeferred<String>? = null

    @get:SuppressLint("SetJavaScriptEnabled")
    val hiddenWebView: WebView by lazy {
        WebView(contextWrapper).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Invisible keeps the page laid out at the activity's size without drawing it.
            visibility = android.view.View.INVISIBLE
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    pageFinished?.complete(url)
                }
            }
        }
    }

    init {
        // Follows the activity: the view moves into each new activity and leaves a destroyed one.
        scope.launch(Dispatchers.Main.immediate) { PoolReleaseTask(this@WebDiagnosticHost, 0).invoke(this) }
    }

    /** Re-parents the hidden WebView under [activity]'s content view, or detaches it. */
    fun moveTo(activity: Activity?) {
        (hiddenWebView.parent as? ViewGroup)?.removeView(hiddenWebView)
        contextWrapper.setBaseContext(activity ?: context)
        // addView throws when the view still has a parent, so the removal above comes first.
        if (activity != null && pending.isNotEmpty()) {
            activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(
                hiddenWebView,
                0,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
        }
    }

    /**
     * Loads [url] in the hidden WebView and reports what the page shows: "finished" (the load
     * ended within [timeoutMs]), "product" (page-extractor.js) and "probe" (hidden-page-probe.js).
     * One page at a time; a script that fails or returns nothing gives JSON null.
     */
    suspend fun runDiagnostics(url: String, timeoutMs: Long = 15_000L): JsonObject =
        runScripts(url, mapOf(
            "product" to pageScripts.readAsset("page-extractor.js"),
            "probe" to pageScripts.readAsset("hidden-page-probe.js"),
        ), timeoutMs)

    /**
     * Loads [url] in the hidden WebView, then runs each of [scripts] on the page in order and
     * reports their values under their keys, beside "url" and "finished".
     */
    suspend fun runScripts(url: String, scripts: Map<String, String>, timeoutMs: Long = 15_000L): JsonObject = mutex.withLock {
        withContext(Dispatchers.Main.immediate) {
            val finished = CompletableDeferred<String>()
            pageFinished = finished
            pending.add(url)
            moveTo(host.stateStore.value)
            try {
                hiddenWebView.loadUrl(url)
                val loaded = withTimeoutOrNull(timeoutMs) { finished.await() } != null
                val results = scripts.mapValues { (_, script) -> evaluate(script) }
                buildJsonObject {
                    put("url", JsonPrimitive(url))
                    put("finished", JsonPrimitive(loaded))
                    results.forEach { (key, value) -> put(key, value) }
                }
            } finally {
                pageFinished = null
                pending.remove(url)
                hiddenWebView.stopLoading()
                moveTo(host.stateStore.value)
            }
        }
    }

    /**
     * Runs one client-tool page: loads its url and returns the object its script reports, or an
     * {"error"} object when the script gave none.
     */
    suspend fun run(page: HiddenToolPage): JsonObject {
        val result = runScripts(page.url, mapOf("data" to page.script), page.timeoutMs)
        return result["data"] as? JsonObject ?: buildJsonObject {
            put("error", JsonPrimitive(if (result["finished"] == JsonPrimitive(true)) "script_no_result" else "page_timeout"))
            put("url", JsonPrimitive(page.url))
        }
    }

    private suspend fun evaluate(script: String): JsonElement = suspendCancellableCoroutine { cont ->
        hiddenWebView.evaluateJavascript(script) { raw -> cont.resume(parseResult(raw)) }
    }

    companion object {
        /**
         * evaluateJavascript hands back the script's value as JSON; scripts that return
         * JSON.stringify(...) arrive as a JSON string holding JSON, which is unwrapped once.
         */
        @JvmStatic
        fun parseResult(raw: String?): JsonElement {
            val element = runCatching { Json.parseToJsonElement(raw ?: "null") }.getOrNull() ?: return JsonNull
            if (element is JsonPrimitive && element.isString) {
                return runCatching { Json.parseToJsonElement(element.content) }.getOrNull() ?: element
            }
            return element
        }
    }
}
