package app.webview

import android.app.Activity
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.SystemClock
import android.view.PixelCopy
import android.view.View
import android.webkit.WebView
import webview.Capture
import webview.CaptureState
import webview.ViewSnapshot

/**
 * The kind-7 branch of app/dispatch/DispatchLambda ([check]) and the kind-8 branch of
 * com/my/tracker/obfuscated/TaskDispatcher ([capture]), which stay out of the build: see README.
 * Works on TabManager's scheduler (u0_2 selector 0): tab -> Bitmap [cache], LRU order, tab ->
 * capture state, pending runnables, main Handler.
 */
class TabThumbnails(val tracker: androidx.lifecycle.u0_2) {
    /** The tab thumbnails (tab id -> Bitmap) the tabs sheet reads. */
    @Suppress("UNCHECKED_CAST")
    val cache: Map<String, Any?>
        get() = tracker.primaryValue as Map<String, Any?>

    /** A thumbnail may be taken: the holder is still the tab's, the manager shown, the view shown, attached, visible and ready. */
    fun check(tabManager: TabManager, key: String, webViewHolder: WebViewHolder?): Boolean =
        if (tabManager.holders[key] === webViewHolder && tabManager.isEnabled) {
            val shown = webViewHolder!!.isShown
            val view = webViewHolder.view
            shown && view.isAttachedToWindow && view.visibility == View.VISIBLE &&
                (webViewHolder.isReady() as Boolean)
        } else {
            false
        }

    @Suppress("UNCHECKED_CAST")
    fun capture(key: String, shouldCapture: () -> Any?, webView: WebView) {
        (tracker.quaternaryValue as LinkedHashMap<Any?, Any?>).remove(key)
        if (shouldCapture.invoke() as Boolean) {
            val wrapper = webView.context as? MutableContextWrapper
            val activity = wrapper?.baseContext as? Activity
            if (activity != null) {
                val rect = Rect()
                // Nothing is captured when the WebView is off screen or has an empty
                // visible area.
                if (webView.getLocalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0) {
                    val location = IntArray(2)
                    webView.getLocationInWindow(location)
                    // The local visible rect is shifted into window coordinates because
                    // PixelCopy copies from the activity window.
                    rect.offset(location[0], location[1])
                    val states = tracker.tertiaryValue as LinkedHashMap<Any?, Any?>
                    // Each key gets its own capture state, created the first time it is
                    // needed.
                    val state = states.getOrPut(key) { CaptureState() } as CaptureState
                    val snapshot = ViewSnapshot(
                        webView.url ?: "",
                        webView.scrollX,
                        webView.scrollY,
                        webView.width,
                        webView.height
                    )
                    val uptimeMillis = SystemClock.uptimeMillis()
                    // A new capture starts only when none is pending and the view changed or a second has passed.
                    val capture: Capture? = if (state.pending == null) {
                        val last = state.last
                        // 1000 ms is the minimum interval between captures of an unchanged
                        // view.
                        if (last == null || last.snapshot != snapshot || uptimeMillis - last.time >= 1000L) {
                            Capture(state.id, snapshot, uptimeMillis).also { state.pending = it }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    if (capture != null) {
                        // The copy is at most 320 pixels wide and keeps the visible area's
                        // aspect ratio; the height is at least 1.
                        val width = Math.min(320, rect.width())
                        val bitmap = Bitmap.createBitmap(
                            width,
                            Math.max(1, rect.height() * width / rect.width()),
                            Bitmap.Config.ARGB_8888
                        )
                        try {
                            PixelCopy.request(
                                activity.window,
                                rect,
                                bitmap,
                                PixelCopyListener(shouldCapture, tracker, webView, capture, state, key, bitmap),
                                tracker.quinaryValue as Handler
                            )
                        } catch (e: IllegalArgumentException) {
                            // When PixelCopy rejects the request, the listener never runs.
                            // The pending capture is finished here as failed so a later
                            // capture can start, and the bitmap is released.
                            state.finish(capture, false)
                            bitmap.recycle()
                        }
                    }
                }
            }
        }
    }
}
