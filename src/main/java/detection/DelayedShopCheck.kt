package detection

import app.cashback.model.KnownApp
import android.webkit.WebView
import app.webview.LoginCheckCallback
import shopdetect.ShopStateHolder

/**
 * The kind-3 branch of app/ui2/BackgroundTask (which stays out of the build: see README): runs a
 * while after a shop page committed. The shop leaves the scheduled set first, so a skipped check
 * still clears it; the check runs only if the view is still on screen on [url] and has finished no
 * other page since ([loadCount] finished loads at commit; this page's own finish makes one more).
 * It then evaluates the shop's login/<name>.js, whose signed-in result reaches [onDetected].
 */
class DelayedShopCheck(
    private val shop: KnownApp,
    private val view: WebView,
    private val state: ShopStateHolder,
    private val loadCount: Int?,
    private val url: String,
    private val onDetected: (KnownApp, String) -> Unit,
) : Runnable {
    override fun run() {
        state.pendingApps.remove(shop)
        if (!view.isAttachedToWindow || view.url != url || (state.loadCounts[view] ?: 0) > (loadCount ?: 0) + 1) {
            // Left before it settled: the shop is checked again on a later visit.
            return
        }
        val scriptName = when (shop) {
            KnownApp.OZON -> "ozon"
            KnownApp.WB -> "wildberries"
            KnownApp.YA_MARKET -> "yandex"
            KnownApp.LAMODA -> "lamoda"
        }
        // A script that cannot be read is skipped.
        val script = runCatching {
            state.context.assets.open("login/$scriptName.js").bufferedReader().use { it.readText() }
        }.getOrNull() ?: return
        view.evaluateJavascript(script, LoginCheckCallback(shop, view, state, state.loadCounts[view], url, onDetected))
    }
}
