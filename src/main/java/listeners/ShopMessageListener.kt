package listeners

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import app.cashback.model.KnownApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import shopdetect.ShopStateHolder

/**
 * Messages the marketplaces' collector scripts post to the app. Kind 11 is the Ozon collector
 * ("marketplaceOzonData", installed by the shopping tracker): a "login_state" message with
 * logged_in true means the user is signed in to Ozon, so the shop counts as detected with the
 * reported account id ("" when absent). [state] is the tracker's shop-detection state.
 */
class ShopMessageListener(
    private val kind: Int,
    private val state: ShopStateHolder,
    private val onDetected: (KnownApp, String) -> Unit,
) : WebViewCompat.WebMessageListener {

    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        when (kind) {
            11 -> {
                // Both the sender and the page shown must be Ozon's, and only the page itself reports.
                if (!isMainFrame ||
                    KnownApp.fromHost(sourceOrigin.host) != KnownApp.OZON ||
                    KnownApp.fromHost(Uri.parse(view.url.orEmpty()).host) != KnownApp.OZON
                ) {
                    return
                }
                val serialized = message.data ?: return
                // Bodies over 16 KiB (16384 chars) are dropped unparsed.
                if (serialized.length > 16 * 1024) return
                val body = runCatching { Json.parseToJsonElement(serialized) }.getOrNull() as? JsonObject ?: return
                if ((body["type"] as? JsonPrimitive)?.contentOrNull != "login_state") return
                val loggedIn = (body["logged_in"] as? JsonPrimitive)?.let { it.booleanOrNull ?: it.contentOrNull?.toIntOrNull()?.let { n -> n != 0 } }
                if (loggedIn == true) {
                    onDetected(KnownApp.OZON, (body["account_id"] as? JsonPrimitive)?.contentOrNull.orEmpty())
                }
            }
            else -> throw IllegalArgumentException("ShopMessageListener kind $kind")
        }
    }
}
