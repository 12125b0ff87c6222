/*
 * Scheduled task that injects the purchase-scan script into a WebView and routes its result to
 * PurchaseScanCallback, which repeats the URL and generation checks.
 */
package app.webview

import android.webkit.WebView
import purchases.PurchasePageContext

class ScriptInjectTask(
    private val generation: Long,
    private val promoWindow: Long,
    private val webView: WebView,
    private val expectedUrl: String,
    private val marketplace: String,
    private val request: PurchasePageContext,
    private val host: TabScriptInjector,
) : Runnable {

    override fun run() {
        // Ends quietly when the view is detached, has navigated, or belongs to an older
        // generation; a null script also ends it.
        if (!webView.isAttachedToWindow) return
        if (webView.url != expectedUrl) return

        val gen = host.viewCounters[webView] ?: 0L
        if (gen != generation) return

        val script = host.purchaseScanScript(
            ruleKey = request.ruleKey,
        ) ?: return

        webView.evaluateJavascript(
            script,
            PurchaseScanCallback(
                generation, promoWindow, webView, expectedUrl,
                marketplace, request, host,
            ),
        )
    }
}
