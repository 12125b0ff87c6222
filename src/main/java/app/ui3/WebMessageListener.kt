/*
 * Forwards activity results and WebView messages to whatever function a Compose State holds at the
 * moment of each call.
 */
package app.ui3

import android.net.Uri
import android.webkit.WebView
import androidx.activity.result.ActivityResultCallback
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat

class WebMessageListener(
    val callback: androidx.compose.runtime.State<*>,
) : ActivityResultCallback<Any?>, WebViewCompat.WebMessageListener {
    override fun onActivityResult(result: Any?) {
        (callback.value as (Any?) -> Unit)(result)
    }

    /**
     * Example: a main-frame message "hi" arrives as "main: hi · " followed by the origin's host,
     * and messages from subframes start with "iframe" instead.
     */
    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        (callback.value as (Any?) -> Unit)(
            (if (isMainFrame) "main" else "iframe") + ": " + message.data + " \u00b7 " + sourceOrigin.host,
        )
    }
}
