package app.webview

import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.scripts.ScriptLookup

/**
 * The signed page scripts of the order-status check for one hidden page. [attach] installs, before
 * any page script runs, the capture script that hands the orders API answers of the page to
 * [onPayload] through the "nativeOrders" message listener ([onAttached] runs once it is in place);
 * [finishScript] gives the script that reads the orders from a finished page of a market.
 */
class NavigationEntry(
    private val scripts: ScriptLookup,
    private val onAttached: () -> Unit,
    private val onPayload: (String) -> Unit,
) {
    fun attach(view: WebView) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)
        ) {
            return
        }
        val capture = scripts.find(CAPTURE_SCRIPT) ?: return
        val origins = setOf("https://*.wildberries.ru", "https://wildberries.ru")
        WebViewCompat.addWebMessageListener(view, "nativeOrders", origins) { _, message, _, isMainFrame, _ ->
            val data = message.data
            // Only the page itself reports; frames of other parties are ignored.
            if (isMainFrame && data != null) onPayload(data)
        }
        WebViewCompat.addDocumentStartJavaScript(view, capture, origins)
        onAttached()
    }

    /** "order-scan-ozon" for "ozon.ru", and so on; null when the manifest has none. */
    fun finishScript(market: String): String? = scripts.find("order-scan-" + market.substringBefore('.'))

    companion object {
        const val CAPTURE_SCRIPT = "order-capture-wildberries"
    }
}
