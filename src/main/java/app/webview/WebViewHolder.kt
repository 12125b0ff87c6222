package app.webview

import android.content.MutableContextWrapper
import android.webkit.WebView
import kotlin.jvm.internal.Ref

/**
 * One live tab WebView in TabManager's pool. [context] wraps the activity the view sits in (its
 * base moves when the view is reused in another activity); [active] says the tab is the one
 * shown, [resumed] whether the view was last resumed or paused.
 */
class WebViewHolder(
    val context: MutableContextWrapper,
    val webView: WebView,
    var owner: Any,
    var recycled: Boolean,
    var factory: () -> Any?,
) {
    var active = false
    val resumed = Ref.BooleanRef()

    // The names the thumbnail check (app.dispatch.DispatchLambda kind 7) reads.
    val isShown: Boolean get() = active
    val view: WebView get() = webView
    fun isReady(): Any? = factory()
}
