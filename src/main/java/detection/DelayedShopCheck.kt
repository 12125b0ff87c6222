package detection

import app.cashback.model.KnownApp
import android.webkit.WebView
import shopdetect.ShopStateHolder

/**
 * Runs a while after a shop page committed: the shop counts as detected only if the view is still
 * on screen on [url] and has finished no other page since ([loadCount] finished loads at commit;
 * this page's own finish makes one more).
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
        if (!view.isAttachedToWindow || view.url != url || (state.loadCounts[view] ?: 0) > (loadCount ?: 0) + 1) {
            // Left before it settled: the shop may be detected on a later visit.
            state.detectedShops.remove(shop)
            return
        }
        onDetected(shop, url)
    }
}
