/*
 * Handles the string the purchase-scan script returns for one WebView and hands the resulting
 * candidate to the host through clockA. A result is dropped if the page has navigated away or a
 * newer generation has been scheduled for the view. Checkout pages store the scanned amount and
 * payment method per tab in the shared session store. Later scans parse with those stored values,
 * and the tab's entries are removed once a purchase or late id is found.
 */
package app.webview

import android.webkit.ValueCallback
import android.webkit.WebView
import purchases.Amount
import purchases.Payment
import purchases.PurchasePageContext
import purchases.WbOrdersParser
import java.math.BigDecimal

class PurchaseScanCallback(
    private val generation: Long,
    private val promoWindow: Long,
    private val webView: WebView,
    private val expectedUrl: String,
    private val marketplace: String,
    private val request: PurchasePageContext,
    private val host: TabScriptInjector,
) : ValueCallback<String> {

    override fun onReceiveValue(value: String) {
        if (webView.url != expectedUrl) return
        val store = host.tabStore
        val currentGen = host.viewCounters[webView] ?: 0L
        // A mismatch means a newer scan was scheduled for this view, so this result is discarded.
        if (currentGen != generation) return

        val now = host.timeSupplierA()
        store.resetIfChanged(now)

        // SessionStore kind 21 keeps the amounts in primary and the payment methods in secondary.
        @Suppress("UNCHECKED_CAST")
        val payments = store.secondary as LinkedHashMap<String?, Payment>
        @Suppress("UNCHECKED_CAST")
        val amounts = store.primary as LinkedHashMap<String?, Amount>
        val pageTabId = host.viewTabIds[webView]
        val nowSecs = host.timeSupplierB()
        // Both cached values are read before this scan writes anything, so the second parse sees
        // only what earlier scans stored.
        val cachedAmount = pageTabId?.let {
            store.getCachedAmount(it, marketplace, nowSecs)
        }
        val cachedReceivedAmount = pageTabId?.let {
            store.getCachedValue(it, marketplace, nowSecs)
        }
        var result = WbOrdersParser.parseWbOrders(value, marketplace, null, null)

        // On checkout URLs, cache the amount and payment method.
        if (pageTabId != null && TabScriptInjector.isCheckoutUrl(expectedUrl)) {
            val scannedAmt = result.scannedAmount
            if (scannedAmt != null && scannedAmt > BigDecimal.ZERO) {
                amounts[pageTabId] = Amount(
                    domain = marketplace,
                    value = scannedAmt,
                    at = nowSecs,
                )
                store.pruneExpired(nowSecs)
            }
            // Only the two known method codes are stored. Any other value, or null, leaves the
            // tab's stored method unchanged.
            result.checkoutPayMethod
                ?.takeIf { it in listOf("COD", "ONLINE") }
                ?.let { method ->
                    payments[pageTabId] = Payment(
                        domain = marketplace,
                        value = method,
                        at = nowSecs,
                    )
                    store.pruneExpired(nowSecs)
                }
        }

        // With a known tab, re-parse with the cached amount and payment method.
        val parsed = if (pageTabId != null) {
            WbOrdersParser.parseWbOrders(
                value, marketplace, cachedAmount, cachedReceivedAmount,
            )
        } else {
            result
        }
        val pageRequest = parsed.purchase?.let {
            it.copy(
                source = request.source,
                acquirerHost = request.acquirerHost,
            )
        }
        val candidate = parsed.copy(
            purchase = pageRequest,
            tabId = pageTabId,
            carriedAmount = cachedAmount,
            checkoutPage = TabScriptInjector.isCheckoutUrl(expectedUrl) &&
                !result.purchaseAttempt && !result.onOrderPage && !result.onOrderHistory,
            rescan = promoWindow > 0,
        )
        // Removing the tab's entries keeps a finished purchase's amount and method from being
        // applied to the next one.
        if (candidate.purchase != null || candidate.trustedLateId != null) {
            pageTabId?.let {
                payments -= it
                amounts -= it
            }
        }
        host.clockA(candidate)
    }
}
