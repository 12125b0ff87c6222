package com.my.tracker.obfuscated

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import bridge.ScriptBridge
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import page.ProgressKind
import purchases.Frame
import purchases.PurchasePageContext

/**
 * Web message listener whose work depends on [kind]. 17: the top frame's page mode
 * ("NativePageInteraction": NORMAL, CHALLENGE, ...) goes to [target], the tab's page-interaction
 * callback. 19: a payment frame's report ("nativeSubframePurchase") is kept in the [ScriptBridge]
 * registry under the tab and the merchant (the page the frame sits in).
 */
class h4_2(private val kind: Int, private val target: Any?) : WebViewCompat.WebMessageListener {

    @Suppress("UNCHECKED_CAST")
    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        when (kind) {
            17 -> {
                if (!isMainFrame) return
                val mode = message.data ?: return
                // Modes the page state has no name for are ignored.
                val interaction = ProgressKind.entries.firstOrNull { it.name == mode } ?: return
                (target as (Any?) -> Any?).invoke(interaction)
            }
            19 -> {
                val bridge = target as ScriptBridge
                // Only frames inside a page report, and only from the known payment providers.
                if (isMainFrame) return
                val aggregatorHost = sourceOrigin.host?.lowercase(Locale.ROOT) ?: return
                if (PurchasePageContext.trustedDomains.none { aggregatorHost == it || aggregatorHost.endsWith(".$it") }) return
                val tabId = bridge.tabsByView[view] ?: return
                val merchantHost = Uri.parse(view.url.orEmpty()).host?.lowercase(Locale.ROOT) ?: return
                val data = message.data ?: return
                if (data.length > 16 * 1024) return
                val body = runCatching { Json.parseToJsonElement(data) }.getOrNull() as? JsonObject ?: return
                val frame = bridge.registry.entries.getOrPut(tabId to merchantHost) { Frame(aggregatorHost, merchantHost) }
                (body["amount"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }?.let { frame.amount = it }
                (body["orderId"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }?.let { frame.orderId = it }
                (body["processing"] as? JsonPrimitive)?.booleanOrNull?.let { frame.processing = it }
                (body["success"] as? JsonPrimitive)?.booleanOrNull?.let { frame.success = it }
            }
            else -> throw IllegalArgumentException("h4_2 kind $kind")
        }
    }
}
