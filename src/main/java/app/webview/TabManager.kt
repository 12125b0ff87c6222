/*
 * Owns one WebView per tab id and keeps the views, the per-tab pending maps, the active navigators
 * and the scheduler's per-tab entries in step as tabs are shown, hidden, closed or cleared.
 * Showing a tab resumes its view and schedules a debounced thumbnail capture on the scheduler's
 * Handler. The page-banner script is run in the page, and its JSON result becomes PageMetadata
 * only if the tab still shows the same URL. `closeTab` first runs `destroyTab` for the view
 * teardown and then drops the tab's remaining entries, and `clearAll` applies it to every known
 * id.
 */
package app.webview

import android.content.Context
import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import app.utils.CommonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import app.browser.data.ChannelHolder
import app.browser.data.Counter
import app.browser.data.TabStore
import org.json.JSONObject
import app.browser3.PageMetadata
import app.browser3.SubmitRequest
import app.browser3.Tabs
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import app.browser3.SourceInput
import app.browser3.Tab
import state.TabsStateHolder
import analytics.AnalyticsSink

class TabManager(
    val context: Context,
    val tabs: TabStore,
    val linkRequests: Counter,
    val pendingLinks: ChannelHolder,
    val navigator: TabsStateHolder,
    val observer: WebViewCallbacks,
    val chrome: OverlayManager,
    val analytics: AnalyticsSink,
    val cookies: EventPump,
    val scheduler: androidx.lifecycle.u0_2
) {
    /**
     * Written only by `setVisible`, which also pushes the new value to every tab's view.
     */
    @JvmField
    var visible = false
    // The names the thumbnail check (TabThumbnails.check) reads.
    val isEnabled: Boolean get() = visible
    /**
     * Returns the live map itself, so readers see the same access-ordered entries.
     */
    val holders: Map<String, WebViewHolder> get() = webViews
    /** The tab thumbnails (the tabs sheet reads them): the capture scheduler's cache. */
    val thumbnails = TabThumbnails(scheduler)
    /** Which tabs show their page banner; a page start shows it again. */
    val banners = PageBanners()
    // Access-ordered so the least recently used tab comes first
    val webViews = LinkedHashMap<String, WebViewHolder>(4, 0.75f, true)
    /**
     * Both pending maps are keyed by tab id and are emptied by `closeTab` and `clearAll`.
     */
    val pendingReloads = LinkedHashMap<String, android.os.Bundle>()
    val pendingLoads = LinkedHashMap<String, String>()
    val activeJobs = LinkedHashMap<String, TabNavigator>()
    /**
     * Because `events` comes from `receiveAsFlow`, each sent id reaches only one collector.
     */
    val channel = Channel<String>(Channel.BUFFERED)
    val events = channel.receiveAsFlow()

    fun reportUrl(tabId: String, url: String) {
        // Only the active tab may submit a link, and the result of `trySend` is ignored.
        if (!isActiveTab(tabId)) return
        pendingLinks.channel.trySend(SubmitRequest(url, SourceInput.TEXT))
    }

    /**
     * Since `webViews` is access-ordered, even this lookup moves the tab to the most-recently-used
     * end.
     */
    fun getWebView(id: String): WebView? = (webViews[id])?.webView

    fun setVisible(m: Boolean) {
        visible = m
        // The entries are copied first because `applyVisibility` can reach `scheduleReload`, whose
        // `webViews[tabId]` lookup reorders the access-ordered map and would break a live
        // iteration with ConcurrentModificationException.
        val snapshot = webViews.entries.toList()
        snapshot.forEach { applyVisibility(it.key, it.value) }
        // Only a hide while at least one view exists sends a signal to the cookie pump.
        if (!visible && webViews.isNotEmpty()) cookies.events.trySend(Unit)
    }

    fun destroyTab(id: String) {
        chrome.releaseTab(id)
        (activeJobs[id])?.stop()
        scheduler.cancelPending(id, false)
        // With no holder, the navigator stop and the pending cancel have still run, and only the
        // view teardown is skipped.
        val holder = webViews.remove(id) ?: return
        val wv = holder.webView
        val parent = wv.parent
        (parent as? ViewGroup)?.removeView(wv)
        wv.onPause()
        wv.stopLoading()
        wv.destroy()
        // Points the holder's context wrapper back at the manager's own context.
        holder.context.setBaseContext(context)
    }

    fun closeTab(tabId: String) {
        // The observer is told before any state for the tab is torn down.
        observer.onScriptResult(tabId)
        destroyTab(tabId)
        pendingReloads.remove(tabId)
        pendingLoads.remove(tabId)
        scheduler.cancelPending(tabId, true)
        @Suppress("UNCHECKED_CAST")
        (scheduler.tertiaryValue as MutableMap<String, Any?>).remove(tabId)
        activeJobs.remove(tabId)
    }

    suspend fun loadPageBanner(tabId: String, url: String): Any? {
        // Non-web URLs return null before the asset is read.
        if (!url.startsWith("https://") && !url.startsWith("http://")) return null
        val script = context.assets.open("page-banner.js").bufferedReader().use { it.readText() }
        // Wrapping the script in an immediately invoked function keeps its top-level declarations
        // out of the page's global scope.
        val wrapped = "(function(){\n$script\n})()"
        @Suppress("UNCHECKED_CAST")
        val result = withContext(Dispatchers.Main.immediate) {
            // Runs only while the tab's view still shows the url; the page's result comes back as JSON text.
            val wv = webViews[tabId]?.webView?.takeIf { it.url == url } ?: return@withContext null
            suspendCancellableCoroutine<Any?> { c -> wv.evaluateJavascript(wrapped, ScriptResultCallback(c, 1)) } as String?
        }
        // The result is null when the view is gone, the view shows another URL, or the script
        // result is null.
        val raw = result ?: return null
        // Ignore the result if the tab navigated away meanwhile
        if (url != (webViews[tabId])?.webView?.url) return null
        @Suppress("SwallowedException")
        val parsed = try {
            // `evaluateJavascript` returns JSON text, and anything that is not a JSON object makes
            // the constructor throw, which gives a null result here.
            PageMetadata(jsonToMap(JSONObject(raw)))
        } catch (e: Throwable) {
            null
        }
        return parsed
    }

    fun isActiveTab(s: String): Boolean {
        val current = tabs.tabsScope.value.getActiveTab()
        return current?.id == s
    }

    fun clearAll() {
        // The key sets are merged and copied because `closeTab` removes entries from both maps,
        // and a tab found in both maps is closed once.
        val ids = (webViews.keys + activeJobs.keys).toList()
        ids.forEach { closeTab(it) }
        pendingReloads.clear()
        pendingLoads.clear()
    }

    fun isTabAttached(id: String): Boolean {
        if (!isActiveTab(id)) return false
        // A tab counts as attached only if it is active and its view is in a window.
        return (webViews[id])?.webView?.isAttachedToWindow == true
    }

    // Debounces the tab's thumbnail capture: any pending run for the same tab is replaced
    fun scheduleReload(tabId: String) {
        val holder = webViews[tabId] ?: return
        val wv = holder.webView
        // The capture runs its check against this manager, the tab id and the holder as they were
        // when the capture was scheduled.
        val runnable = Runnable { thumbnails.capture(tabId, { thumbnails.check(this, tabId, holder) }, wv) }
        @Suppress("UNCHECKED_CAST")
        val pending = scheduler.quaternaryValue as MutableMap<String, Runnable>
        val handler = scheduler.quinaryValue as Handler
        // Cancels the previously posted run for this tab, so a burst of calls within 650 ms
        // captures once.
        pending.remove(tabId)?.let { handler.removeCallbacks(it) }
        pending[tabId] = runnable
        handler.postDelayed(runnable, 650L)
    }

    fun applyVisibility(id: String, holder: WebViewHolder) {
        // A tab is shown only when the manager is visible, the holder is active and the view is
        // attached; 0 and 4 are View.VISIBLE and View.INVISIBLE.
        val shown = visible && holder.active && holder.webView.isAttachedToWindow
        if (!shown) scheduler.cancelPending(id, false)
        val wv = holder.webView
        wv.visibility = if (shown) 0 else 4
        val newVal = visible && holder.active && wv.isAttachedToWindow
        val flag = holder.resumed

        // Only react when the resumed state actually changes
        @Suppress("AssignedValueIsNeverRead")
        val changed: Boolean? = if (newVal != flag.element) {
            flag.element = newVal
            newVal
        } else {
            null
        }
        when (changed) {
            true -> {
                wv.onResume()
                wv.requestLayout()
                wv.invalidate()
                // Each resume schedules a debounced thumbnail capture.
                scheduleReload(id)
            }
            false -> wv.onPause()
            null -> {}
        }
    }

    companion object {
        @JvmStatic
        fun jsonToMap(obj: JSONObject): LinkedHashMap<String, Any?> =
            obj.keys().asSequence().associateWithTo(LinkedHashMap()) { key ->
                val value = obj.opt(key)
                when (value) {
                    is JSONObject -> jsonToMap(value)
                    JSONObject.NULL -> null
                    else -> value
                }
            }
    }

    fun updateTabMetadata(tabId: String, s: String?, s1: String?) {
        // Non-web URLs leave the stored tab unchanged but still schedule a thumbnail capture.
        if (s != null && CommonUtils.isWebUrl(s)) {
            val store = navigator.tabs
            val title = if (s1.isNullOrBlank()) s else s1
            val flow = store.tabsFlow
            // An id that is in no stored tab leaves the tabs unchanged.
            val original = flow.value.tabs.firstOrNull { it.id == tabId }
            if (original != null) {
                val updated = Tab.withPage(original, s, title ?: s)
                // The in-memory flow is replaced first, and then the store receives only the one
                // changed tab.
                flow.value = flow.value.copy(
                    tabs = flow.value.tabs.map { if (it.id == tabId) updated else it }
                )
                store.updateTabs(null, listOf(updated))
            }
        }
        scheduleReload(tabId)
    }
}
