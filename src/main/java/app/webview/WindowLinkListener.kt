package app.webview

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import app.browser3.UrlHelper
import java.util.Locale
import org.json.JSONObject

/**
 * The kind-12 branch of app/events/EventHandler (which stays out of the build: see README): the
 * "NativeWindowLink" listener of a tab. The top frame's new-window link goes to [onOpen]; a frame's
 * dropped window.open is reported to [onDropped] as "window_open_dropped:<host>:<target>".
 */
class WindowLinkListener(
    private val onOpen: (Any?) -> Any?,
    private val onDropped: (String) -> Unit,
) : WebViewCompat.WebMessageListener {

    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        // Only http and https targets are handled. Missing or invalid JSON ends here
        // silently.
        if (!setOf("http", "https").contains(sourceOrigin.scheme)) {
            return
        }
        val json = runCatching {
            JSONObject(message.data.orEmpty())
        }.getOrNull() ?: return
        // A top-frame "url" is opened only if it is a short link or a web address the tabs load.
        // A missing or non-string url does nothing.
        if (isMainFrame) {
            (runCatching { json.getString("url") }.getOrNull() as? String)
                ?.takeIf { candidate ->
                    UrlHelper.extractRedirectTarget(candidate) != null || UrlHelper.isTrustedUrl(candidate)
                }
                ?.let { onOpen.invoke(it) }
        } else {
            // The name keeps lowercase letters, digits and '_', up to 24 chars. The host
            // is lowercased and capped at 64 chars. For example, host "Shop.Example" with
            // dropped "Pop-Up!" gives "window_open_dropped:shop.example:popup". A blank
            // host or empty name sends nothing.
            val safeOrigin = sourceOrigin.host
            val safeName = json.optString("dropped")
                .orEmpty()
                .lowercase(Locale.ROOT)
                .filter { ch -> ch.isLetterOrDigit() || ch == '_' }
                .take(24)
            val event = safeOrigin
                ?.takeIf { it.isNotBlank() && safeName.isNotEmpty() }
                ?.lowercase(Locale.ROOT)
                ?.take(64)
                ?.let { "window_open_dropped:$it:$safeName" }
            if (event != null) {
                onDropped(event)
            }
        }
    }
}
