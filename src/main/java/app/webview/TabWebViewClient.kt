/*
 * Drives one tab's WebView. It tracks each page load from start to finish, turns load, HTTP, TLS
 * and renderer failures into error states, and decides where every navigation goes. onPageStarted
 * resets the tab's state, records currentUrl and arms a short timeout. onPageCommitVisible and
 * onPageFinished then clear the pending state for that same URL and publish metadata. Most
 * callbacks first check that the WebView is the one the manager holds for this tab. All of them
 * share the tab's stateFlow, currentUrl, lastFailure, lastAppPrompt and handler.
 */
package app.webview

import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.os.SystemClock
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.flow.update
import app.browser3.Bank
import page.ErrorKind
import page.ProgressKind
import app.browser3.UrlHelper
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URI
import java.util.Locale

internal class TabWebViewClient(private val tab: TabNavigator) : WebViewClient() {
    /**
     * Both properties are getters, so each access reads the tab's current flow and manager again
     * rather than a copy taken at construction.
     */
    private val stateFlow
        get() = tab.stateFlow

    private val vm
        get() = tab.manager

    override fun onPageFinished(
        view: WebView,
        url : String,
    ) {
        if (vm.getWebView(tab.tabId) !== view) return
        // Only the URL that onPageStarted stored counts; a finish reported for any other URL is
        // ignored.
        if (url != tab.currentUrl.value) return
        tab.clearPending()

        // Progress is set to full before the error check, so an error page still ends its progress
        // bar.
        stateFlow.update { it.copy(progress = 1f) }

        if (stateFlow.value.error != null) {
            return
        }

        // A null lastFailure means nothing failed since onPageStarted, so a clean finish records
        // status 200. A status stored by onReceivedHttpError is kept.
        if (tab.lastFailure == null) tab.lastFailure = url to HttpURLConnection.HTTP_OK

        val title = view.title ?: ""
        // The WebView's own URL is used only when it is http(s) and not blocked. For example, if
        // view.url is "about:blank", the callback url is stored instead.
        val finalUrl = view.url?.takeIf { candidate ->
            (candidate.startsWith("https://") || candidate.startsWith("http://")) && !UrlHelper.isBlocked(candidate)
        } ?: url
        vm.updateTabMetadata(tab.tabId, finalUrl, title)
        vm.observer.onPageFinished(view, finalUrl)
        // trySend does not suspend; if the channel cannot take the signal, it is dropped.
        vm.cookies.events.trySend(Unit)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        if (vm.getWebView(tab.tabId) !== view) return
        // A reload revisits a URL that is already recorded, so only new entries update metadata.
        if (url == null || isReload) return
        // While an error is shown, the error page's URL and title must not overwrite the tab's
        // metadata.
        if (stateFlow.value.errorType != null || stateFlow.value.error != null) return
        if (!url.startsWith("https://") && !url.startsWith("http://")) return

        if (UrlHelper.isBlocked(url)) return
        vm.updateTabMetadata(tab.tabId, url, view.title ?: "")
    }

    override fun onPageCommitVisible(view: WebView, url: String?) {
        if (vm.getWebView(tab.tabId) !== view) return
        if (url == tab.currentUrl.value) {
            tab.clearPending()
            // Request id 0; ScrollRestoreCallback runs once the committed page's visual state is
            // ready to draw.
            view.postVisualStateCallback(0, ScrollRestoreCallback(view, tab))
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        if (vm.getWebView(tab.tabId) !== view) return
        // Clearing this lets onPageFinished record a fresh status for the new load.
        tab.lastFailure = null
        if (url != null) tab.currentUrl.value = url

        vm.linkRequests.clearAll(tab.tabId)
        tab.resetState()
        vm.observer.onPageCommitted(view, url)

        // A blocked URL is stopped after the state reset, so banners, chrome and the timeout below
        // are left untouched.
        if (url != null && UrlHelper.isBlocked(url)) {
            view.stopLoading()
            return
        }

        vm.banners.setVisible(tab.tabId, true)
        if (vm.isActiveTab(tab.tabId)) vm.chrome.releaseTab(tab.tabId)

        stateFlow.update {
            it.copy(errorType = null, error = null, kind = ProgressKind.NORMAL)
        }

        with(tab) {
            // Keeps the time of the first start until the pending report is consumed.
            val now = SystemClock.elapsedRealtime()
            if (pendingReport.value == null) pendingReport.value = now
            // Remove-then-post keeps at most one timeout pending; each new start pushes the
            // deadline 500 ms later.
            handler.removeCallbacks(timeoutRunnable)
            handler.postDelayed(timeoutRunnable, TIMEOUT_MS)
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (vm.getWebView(tab.tabId) !== view) return
        val cm = tab.context.getSystemService(ConnectivityManager::class.java)
        // A missing ConnectivityManager is treated the same as having no active network.
        val hasNetwork = cm?.activeNetwork != null

        val kind = ErrorKind.classifyWebResourceError(
            errorCode = error.errorCode,
            description = error.description?.toString(),
            isMainFrame = request.isForMainFrame,
            requestUrl = request.url.toString(),
            currentUrl = tab.currentUrl.value,
            hasNetwork = hasNetwork,
        )

        // The classifier returns null for errors that should not change the tab's state.
        kind?.let { tab.onLoadFailed(it) }
    }

    /**
     * HTTP 400–599 on the main frame. Stores the failure info and fires a 10s
     * reload timeout, unless the host is already in [TabNavigator.openTabs].
     */
    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse,
    ) {
        if (vm.getWebView(tab.tabId) !== view) return
        if (!request.isForMainFrame) return
        if (!vm.isTabAttached(tab.tabId)) return
        val status = errorResponse.statusCode
        // Only main-frame responses with status 400 through 599 on an attached tab go further.
        if (status !in HTTP_ERROR_MIN..HTTP_ERROR_MAX) return

        val reqUrl = request.url.toString()
        // The host is lowercased so the openTabs lookup is case-insensitive; an unparsable URL or
        // one with no host returns before anything is stored.
        val host   = runCatching { URI(reqUrl).host?.lowercase(Locale.ROOT) }.getOrNull() ?: return

        tab.lastFailure = reqUrl to status
        // The failure is recorded even when the host is already open; only the reload is skipped.
        // The posted reload is not removed by onPageStarted, which cancels only timeoutRunnable.
        if (host in TabNavigator.openTabs) return

        tab.handler.postDelayed({ tab.scheduleReload(reqUrl, host, status) }, RELOAD_TIMEOUT_MS)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The handler is cancelled before any other check, so no certificate error is ever allowed
        // to proceed, not even one from another WebView.
        handler.cancel()
        if (vm.getWebView(tab.tabId) !== view) return
        // An error without a URL is ignored; otherwise the classifier is told whether it concerns
        // the page in currentUrl.
        val isForCurrentPage: Boolean = error.url?.let { it == tab.currentUrl.value } ?: return
        val kind                                                   = ErrorKind.classifyTlsError(isForCurrentPage) ?: return
        tab.onLoadFailed(kind)
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // Returning true tells WebView the app handled the crash; returning false would terminate
        // the app, so true is returned even for a WebView not owned by this tab.
        if (vm.getWebView(tab.tabId) !== view) return true
        val kind = ErrorKind.Crashed
        tab.onLoadFailed(kind)
        // A WebView whose renderer is gone cannot be used again, so the tab is destroyed after the
        // error is recorded.
        vm.destroyTab(tab.tabId)
        return true
    }

    private fun handleCustomScheme(uri: Uri) {
        // A URI without a scheme is checked against an empty string.
        val bank = BankAppChecker.isBankApp(uri.scheme ?: "")
        tab.openExternalApp(bank, uri)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // This runs for every request, sub-resources included. A blocked URL gets an empty 403
        // body instead of a network fetch.
        val url = request.url.toString()
        if (UrlHelper.isBlocked(url))
            return WebResourceResponse(
                "text/plain", "UTF-8",
                HttpURLConnection.HTTP_FORBIDDEN, "Forbidden",
                emptyMap(),
                ByteArrayInputStream(ByteArray(0))
            )
        return null
    }

    /**
     * Routes every URL request (navigation redirects + linkRequests) before WebView loads it.
     *
     * Decision logic is isolated in [resolveUrlDecision]; custom-scheme handling
     * (intent://, bank links) is a side-effect concern handled here.
     *
     * @return true  → WebView must NOT load the URL on its own (suppressed or handled by the app).
     *         false → WebView loads it (ALLOW).
     */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // A redirect counts as automatic even if it followed a gesture.
        val isUserInteraction = request.hasGesture() && !request.isRedirect

        // An intent:// link is replaced by its data URI when the link policy accepts that URI.
        val intentUri = if (request.url.scheme == "intent") {
            runCatching { Intent.parseUri(request.url.toString(), Intent.URI_INTENT_SCHEME).data }.getOrNull()
                ?.takeIf { data ->
                    ExternalLinks.isLinkAllowed(
                        data.toString(),
                        view.url,
                        request.isForMainFrame,
                        isUserInteraction
                    )
                }
        } else {
            null
        }
        val uri = intentUri ?: request.url

        val decision = resolveUrlDecision(uri.toString(), view.url, request.isForMainFrame, isUserInteraction)

        when (decision) {
            // false lets WebView load the URL itself; every other decision returns true below.
            UrlDecision.ALLOW -> return false

            UrlDecision.BLOCK -> {
                val scheme = uri.scheme.orEmpty()
                // Blocked web schemes are not reported; other schemes are reported as marketplace
                // or automatic redirects.
                if (scheme !in setOf("http", "https", "about", "data", "blob")) {
                    tab.trackEvent(AnalyticsEvent2.EXTERNAL_APP_REDIRECT_FINISHED, mapOf(
                        AnalyticsKey.OUTCOME       to if (scheme.lowercase(Locale.ROOT) in BankAppChecker.MARKETPLACE_PACKAGES)
                            "blocked_marketplace" else "blocked_auto",
                        AnalyticsKey.SCHEME_BUCKET to tab.schemeBucket(scheme),
                    ))
                }
            }

            UrlDecision.RESOLVE -> {
                // The manager handles this URL instead of WebView loading it.
                vm.reportUrl(tab.tabId, uri.toString())
            }

            UrlDecision.OPEN_APP -> {
                handleCustomScheme(uri)
            }

            UrlDecision.ASK_BANK -> {
                val ds        = tab.stateFlow
                val now        = SystemClock.elapsedRealtime()
                val scheme     = (uri.scheme.orEmpty()).lowercase(Locale.ROOT)
                val last       = tab.lastAppPrompt
                // The same scheme is not prompted again within the throttle window.
                if (ds.value.pendingDialog == null &&
                    (last == null || last.first != scheme || now - last.second >= BANNER_THROTTLE_MS)
                ) {
                    tab.lastAppPrompt = scheme to now
                    ds.update {
                        it.copy(pendingDialog = Bank(uri.toString(), scheme))
                    }
                }
            }
        }
        return true
    }

    /**
     * Order matters: cashback hosts and redirect targets are checked before the block list, so the
     * main frame resolves them even if they are blocked.
     */
    private fun resolveUrlDecision(url: String,
                                   currentUrl: String?,
                                   isMainFrame: Boolean,
                                   isUserInteraction: Boolean,
    ): UrlDecision = when {
        UrlHelper.cashbackHosts.any { pattern -> ScriptLambdaMatch.matches(url, pattern) } -> when {
            isMainFrame -> UrlDecision.RESOLVE
            else        -> UrlDecision.BLOCK
        }

        UrlHelper.extractRedirectTarget(url) != null -> when {
            isMainFrame -> UrlDecision.RESOLVE
            else        -> UrlDecision.BLOCK
        }

        UrlHelper.isBlocked(url) -> UrlDecision.BLOCK

        else -> {
            // An unparsable URL gives a null scheme and is blocked.
            val scheme = runCatching { URI(url).scheme?.lowercase(Locale.ROOT) }.getOrNull()
            when {
                scheme == null     -> UrlDecision.BLOCK
                scheme in setOf("http", "https", "about", "data", "blob") -> UrlDecision.ALLOW
                ExternalLinks.isLinkAllowed(url, currentUrl, isMainFrame, isUserInteraction) -> UrlDecision.OPEN_APP
                // An unknown app scheme in the main frame opens directly on a user gesture.
                // Without a gesture, a bank scheme asks first and anything else is blocked.
                isMainFrame &&
                        scheme !in BankAppChecker.MARKETPLACE_PACKAGES &&
                        scheme !in setOf("file", "content", "javascript", "intent") -> when {
                    isUserInteraction                -> UrlDecision.OPEN_APP
                    BankAppChecker.isBankApp(scheme) -> UrlDecision.ASK_BANK
                    else                             -> UrlDecision.BLOCK
                }
                else               -> UrlDecision.BLOCK
            }
        }
    }
}

/**
 * Delay after each onPageStarted before timeoutRunnable runs.
 */
private const val TIMEOUT_MS = 500L
/**
 * Delay before scheduleReload runs after a main-frame HTTP error.
 */
private const val RELOAD_TIMEOUT_MS = 10_000L
/**
 * Minimum gap between two bank-app prompts for the same scheme.
 */
private const val BANNER_THROTTLE_MS = 5_000L
/**
 * Inclusive bounds of the HTTP statuses treated as main-frame errors.
 */
private const val HTTP_ERROR_MIN = 400
private const val HTTP_ERROR_MAX = 599
