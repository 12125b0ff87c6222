package browser

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.app.Application
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.browser.data.ChannelHolder
import app.browser.data.Counter
import app.browser.data.EventQueue
import app.browser.data.LegacyBrowserStateImporter
import app.browser.data.TabStore
import app.browser3.Bank
import app.browser3.SubmitRequest
import app.webview.EventPump
import app.webview.LayoutChangeListener
import app.webview.OverlayManager
import app.webview.ScrollState
import app.webview.SheetDragListener
import app.webview.TabManager
import app.webview.TabNavigator
import app.webview.TabWebViewClient
import app.webview.WebViewCallbacks
import app.webview.WebViewCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.misaria.android.browser.data.BrowserDatabase_Impl
import state.TabsStateHolder

/** Job 5: the URL decisions of a tab's WebViewClient (ALLOW, BLOCK, RESOLVE, ASK_BANK). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TabEngineTest {
    @get:Rule val tmp = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val db = Room.inMemoryDatabaseBuilder(context) { BrowserDatabase_Impl() }.build()
    private val events = ArrayList<AnalyticsEvent>()
    private val links = ChannelHolder()

    @After fun close() {
        runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }
        db.close()
    }

    private fun manager(): TabManager {
        val prefs = PreferenceDataStoreFactory.create(scope = scope) { tmp.newFile("browser.preferences_pb").also { it.delete() } }
        val tabs = TabStore(db.tabs(), prefs, LegacyBrowserStateImporter(db.tabs(), db.bookmarks(), db.searches(), prefs, tmp.newFile("legacy.json")), EventQueue(scope))
        val pages = object : WebViewCallbacks {
            override fun onPageClosed(webView: WebView) {}
            override fun onPageCommitted(webView: WebView, str: String?) {}
            override fun onPageFinished(webView: WebView, str: String?) {}
            override fun onPageStarted(webView: WebView, str: String?) {}
            override fun onScriptResult(str: String?) {}
        }
        return TabManager(
            context = context, tabs = tabs, linkRequests = Counter(), pendingLinks = links,
            navigator = TabsStateHolder(tabs), observer = pages, chrome = OverlayManager(),
            analytics = object : AnalyticsSink { override fun trackEvent(event: AnalyticsEvent) { events += event } },
            cookies = EventPump(scope), scheduler = androidx.lifecycle.u0_2(0),
        )
    }

    private fun request(url: String, gesture: Boolean, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = gesture
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun webPagesLoadShortLinksResolveMarketplaceAppsAreBlockedBanksAsk() {
        val manager = manager()
        val tabId = manager.tabs.tabsScope.value.getActiveTab()!!.id
        val tab = TabNavigator(tabId, context, manager)
        val client = TabWebViewClient(tab)
        val view = WebView(context)

        assertFalse(client.shouldOverrideUrlLoading(view, request("https://shop.example/item", gesture = false)))

        // A cashback short link in the active tab is handed to the app instead of loaded.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://api.shopapp.example/l/abc123", gesture = true)))
        assertEquals("https://api.shopapp.example/l/abc123", (links.channel.tryReceive().getOrNull() as SubmitRequest).url)

        // A marketplace app is never opened from a page, even on a tap.
        assertTrue(client.shouldOverrideUrlLoading(view, request("ozon://products/1", gesture = true)))
        assertEquals("blocked_marketplace", events.last().parameters["outcome"])
        assertNull(tab.stateFlow.value.pendingDialog)

        // A bank link without a tap asks the user first.
        assertTrue(client.shouldOverrideUrlLoading(view, request("sberbankonline://pay?x=1", gesture = false)))
        assertEquals(Bank("sberbankonline://pay?x=1", "sberbankonline"), tab.stateFlow.value.pendingDialog)
    }

    @Test
    fun aGoneRendererOfAReplacedViewLeavesTheTabsCurrentView() {
        val manager = manager()
        val tabId = manager.tabs.tabsScope.value.getActiveTab()!!.id
        val scroll = ScrollState(1f)
        val page = WebViewCreator(manager, tabId, "https://shop.example/item", Any(), false, mutableStateOf(true), mutableStateOf(null),
            scroll, SheetDragListener(scroll, { null }) { null }, LayoutChangeListener(scroll, mutableStateOf(null)))
        // A retry drops the tab's view and makes it again; the old view's renderer goes away later.
        val old = page(context)
        manager.destroyTab(tabId)
        val view = page(context)
        shadowOf(old).webViewClient.onRenderProcessGone(old, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        })
        assertSame(view, manager.getWebView(tabId))
        assertNull(manager.activeJobs[tabId]!!.stateFlow.value.error)
    }
}
