package listeners

import android.view.View
import app.webview.TabManager

/**
 * Attaching or detaching a tab's WebView changes whether it is shown, so the manager re-applies
 * the tab's visibility (resume or pause, thumbnail capture). Kind 1 is the tab WebView's listener.
 */
class TabAttachListener(
    private val kind: Int,
    private val manager: TabManager,
    private val tabId: String,
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) = update()

    override fun onViewDetachedFromWindow(v: View) = update()

    private fun update() {
        val holder = manager.webViews[tabId] ?: return
        manager.applyVisibility(tabId, holder)
    }
}
