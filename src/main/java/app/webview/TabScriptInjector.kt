package app.webview

import android.webkit.WebView
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.lambdas.SessionStore
import app.scripts.ScriptLookup
import java.net.URI
import java.util.Locale
import java.util.WeakHashMap
import purchases.MarketplaceDomains
import purchases.PurchasePageContext
import purchases.ScanResult
import purchases.WbOrdersInput
import purchases.WbOrdersParser

/**
 * The shopping tracker's purchase scan of the tab pages. Each finished page of a marketplace (or
 * of a payment provider the tab reached from one) gets the signed scan script of its rule, once
 * at once and once more [RESCAN_DELAY_MS] later for late content; the result goes to [clockA]
 * (PurchaseScanCallback parses it with the tab's cached checkout data). A Wildberries view also
 * hands its orders API answers to [onOrders]. Cached checkout amounts and payment methods
 * ([tabStore], SessionStore kind 21) never outlive the account they were taken under.
 */
class TabScriptInjector(
    private val scripts: ScriptLookup,
    /** Where a page's scan result goes. */
    val clockA: (ScanResult) -> Unit,
    /** Where a Wildberries orders answer goes. */
    private val onOrders: (WbOrdersInput) -> Unit,
    /** The signed-in account's id (null when signed out). */
    private val accountId: () -> Any?,
    /** The wall clock (ms). */
    val timeSupplierB: () -> Long = { System.currentTimeMillis() },
) {
    /** The page generation of each view; a scan of an older page is dropped. */
    val viewCounters = WeakHashMap<WebView, Long>()
    /** The tab each view shows. */
    val viewTabIds = WeakHashMap<WebView, String>()
    /** Checkout amounts (primary) and payment methods (secondary) by tab, and the account they belong to. */
    val tabStore = SessionStore(21)
    /** The marketplace each tab showed last, for the payment pages it leads to. */
    private val tabMarkets = LinkedHashMap<String, String>()
    private val captureHandlers = WeakHashMap<WebView, ScriptHandler>()

    val timeSupplierA: () -> Int? = { accountId() as Int? }

    /** The view was set up for [tabId]. */
    fun onPageStarted(view: WebView, tabId: String) {
        viewTabIds[view] = tabId
    }

    /** The tab was closed: its cached checkout data goes. */
    fun onScriptResult(tabId: String) {
        (tabStore.primary as MutableMap<*, *>).remove(tabId)
        (tabStore.secondary as MutableMap<*, *>).remove(tabId)
        tabMarkets.remove(tabId)
    }

    /** A new page: scans still running for the page before no longer count. */
    fun onPageCommitted(view: WebView, url: String) {
        viewCounters[view] = (viewCounters[view] ?: 0L) + 1L
        val tabId = viewTabIds[view] ?: return
        MarketplaceDomains.extractDomain(url)?.let { tabMarkets[tabId] = it }
    }

    fun onPageFinished(view: WebView, url: String) {
        val request = pageContext(view, url) ?: return
        val generation = viewCounters[view] ?: 0L
        view.post(ScriptInjectTask(generation, 0L, view, url, request.domain, request, this))
        view.postDelayed(ScriptInjectTask(generation, RESCAN_DELAY_MS, view, url, request.domain, request, this), RESCAN_DELAY_MS)
    }

    /** The view was set up (or the scripts changed): the Wildberries orders capture is (re)installed. */
    fun onPageClosed(view: WebView) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)
        ) {
            return
        }
        val capture = scripts.find(NavigationEntry.CAPTURE_SCRIPT) ?: return
        val origins = setOf("https://*.wildberries.ru", "https://wildberries.ru")
        captureHandlers.remove(view)?.remove()
        WebViewCompat.removeWebMessageListener(view, "nativeOrders")
        WebViewCompat.addWebMessageListener(view, "nativeOrders", origins) { source, message, _, isMainFrame, _ ->
            val data = message.data
            // Only the page itself reports; frames of other parties are ignored.
            if (isMainFrame && data != null) {
                val tabId = viewTabIds[source]
                val now = timeSupplierB()
                tabStore.resetIfChanged(timeSupplierA())
                onOrders(
                    WbOrdersInput(
                        data,
                        tabId,
                        tabStore.getCachedAmount(tabId, WILDBERRIES, now),
                        tabStore.getCachedValue(tabId, WILDBERRIES, now),
                    )
                )
            }
        }
        captureHandlers[view] = WebViewCompat.addDocumentStartJavaScript(view, capture, origins)
    }

    /** The signed scan script of a rule ("purchase-scan-ozon", ...); null when there is none. */
    fun purchaseScanScript(ruleKey: String): String? = scripts.find("purchase-scan-$ruleKey")

    /**
     * A marketplace page is scanned under its own rule; a payment provider's page under the
     * "acquirer" rule, for the marketplace the tab showed last. Other pages are not scanned.
     */
    private fun pageContext(view: WebView, url: String): PurchasePageContext? {
        val market = MarketplaceDomains.extractDomain(url)
        if (market != null) return PurchasePageContext(market.substringBefore('.'), market, "MARKETPLACE_PAGE", null)
        val host = acquirerHost(url) ?: return null
        val tabMarket = viewTabIds[view]?.let { tabMarkets[it] } ?: return null
        return PurchasePageContext("acquirer", tabMarket, "ACQUIRER_PAGE", host)
    }

    companion object {
        const val RESCAN_DELAY_MS = 2_000L
        private const val WILDBERRIES = "wildberries.ru"
        private val CHECKOUT_SEGMENTS = setOf("checkout", "gocheckout", "cart", "basket")

        private fun acquirerHost(url: String): String? =
            runCatching { URI(url).takeIf { it.scheme == "https" }?.host?.lowercase(Locale.ROOT) }.getOrNull()
                ?.takeIf { it in PurchasePageContext.trustedDomains }

        /** A cart, checkout or payment page, where the amount to pay is shown. */
        fun isCheckoutUrl(url: String): Boolean {
            if (acquirerHost(url) != null) return true
            val path = WbOrdersParser.extractPath(url) ?: return false
            return path.split('/').any { it in CHECKOUT_SEGMENTS }
        }
    }
}
