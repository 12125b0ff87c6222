package app.webview

import android.graphics.Bitmap
import android.os.SystemClock
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref

/**
 * The order-status check's client for its hidden page of [market]. It reports into the refs the
 * checker reads while it waits: [loading] while a main-frame load runs, [settled] the address the
 * page last landed on (redirects and in-page navigations included), [httpStatus] the main frame's
 * last HTTP error status, [lastActivityAt] when anything last happened, and [loadFailed] for a
 * main-frame network error. [loaded] completes with true on the first finished load, false on a
 * failed one. Pages never leave for other apps.
 */
class PageLoadClient(
    val market: String,
    private val settled: Ref.ObjectRef<String?>,
    private val loading: Ref.BooleanRef,
    private val loaded: CompletableDeferred<Boolean>,
    private val httpStatus: Ref.ObjectRef<Int?>,
    private val lastActivityAt: Ref.LongRef,
    private val isActive: () -> Boolean,
    private val loadFailed: Ref.BooleanRef,
) : WebViewClient() {

    private fun touch() {
        lastActivityAt.element = SystemClock.elapsedRealtime()
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        // A check that was given up stops its page instead of following it further.
        if (!isActive()) {
            view.stopLoading()
            return
        }
        loading.element = true
        if (url != null) settled.element = url
        touch()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        loading.element = false
        if (url != null) settled.element = url
        touch()
        loaded.complete(true)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        // Single-page sites change the address without a new load.
        if (url != null) settled.element = url
        touch()
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        if (!request.isForMainFrame) return
        httpStatus.element = errorResponse.statusCode
        touch()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (!request.isForMainFrame) return
        loadFailed.element = true
        loading.element = false
        touch()
        loaded.complete(false)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val scheme = request.url.scheme?.lowercase()
        // Web addresses load in place (sign-in and antibot pages included, so they can be told
        // apart); app links and other schemes are dropped.
        return scheme != "https" && scheme != "http"
    }
}
