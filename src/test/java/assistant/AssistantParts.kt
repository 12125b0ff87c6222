package assistant

import analytics.AppMetricaTracker
import rewards.TaskRefresher
import analytics.DeviceHash
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.room.Room
import app.api.UserApi
import app.assistant2.AgentClient
import app.assistant2.AssistantChatImporter
import app.assistant2.AssistantClientInfo
import app.assistant2.ChatHistoryRepository
import app.assistant2.ChatViewModel
import app.assistant2.FileStore
import app.assistant2.ServiceHolder
import app.browser.data.ChannelHolder
import app.browser.data.Counter
import app.browser.data.EventQueue
import app.browser.data.LegacyBrowserStateImporter
import app.browser.data.TabStore
import app.navigation.NavigationController
import app.navigation.Navigator
import app.network.SessionStorage
import app.products.ProductStore
import app.scripts.ScriptLookup
import app.scripts.ScriptStore
import app.scripts.ScriptUpdater
import app.sync.AppSession
import app.sync.NoticeBoard
import app.webview.AssetTextReader
import app.webview.BrowserLifecycle
import app.webview.EventPump
import app.webview.OverlayManager
import app.webview.TabManager
import app.webview.WebDiagnosticHost
import app.webview.WebViewCallbacks
import cashback.StandInCashback
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.misaria.android.browser.data.BrowserDatabase_Impl
import state.SourceSubmitter
import state.TabsStateHolder

/**
 * The assistant tests' common set-up over the stand-in [backend], built as the container builds
 * it: the tab engine, the hidden-WebView product store (classifierFetcher), the chat store
 * (provider 46), the app-wide chat session (provider 31) and the navigation the screens close through.
 */
class AssistantParts(val backend: StandInCashback) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val app: Application = RuntimeEnvironment.getApplication()
    val db = Room.inMemoryDatabaseBuilder(app) { BrowserDatabase_Impl() }.build()
    private val prefs = backend.prefs
    val tabs = TabStore(db.tabs(), prefs,
        LegacyBrowserStateImporter(db.tabs(), db.bookmarks(), db.searches(), prefs, File(backend.dir, "legacy.json")), EventQueue(scope))
    val pages = TabManager(app, tabs, Counter(), ChannelHolder(), TabsStateHolder(tabs),
        object : WebViewCallbacks {
            override fun onPageClosed(webView: WebView) {}
            override fun onPageCommitted(webView: WebView, str: String?) {}
            override fun onPageFinished(webView: WebView, str: String?) {}
            override fun onPageStarted(webView: WebView, str: String?) {}
            override fun onScriptResult(str: String?) {}
        },
        OverlayManager(), backend.sink, EventPump(scope), androidx.lifecycle.u0_2(0))
    private val assets = AssetTextReader(app)
    private val scripts = ScriptStore(File(backend.dir, "scripts"), emptyMap(), { null })
    val pool = WebDiagnosticHost(app, BrowserLifecycle(app), assets, scope)
    val products = ProductStore(pool, pages, ScriptLookup(scripts, ScriptUpdater(scripts, backend.api, emptyMap())), assets)
    val chats = AssistantChatImporter(ServiceHolder(db), FileStore(File(backend.dir, "none.json")), prefs, scope)
    val run = ChatViewModel(AgentClient(backend.api), products, chats, ChatHistoryRepository(prefs, chats), backend.session,
        AssistantClientInfo(deviceId = "device-1"), backend.sink, UserApi(backend.api, 0), scope)
    val navigation = NavigationController(Navigator(),
        AppSession(scope, Any(), Any(), Any(), TaskRefresher(backend.service), Any(), Any(), Any(), Any(), NoticeBoard(),
            AppMetricaTracker(app, DeviceHash(), SessionStorage(app))),
        SourceSubmitter(ChannelHolder()))

    /**
     * Plays the hidden WebView's marketplace pages until [done]: each load finishes, and the n-th
     * collector script run gets one product card named [name] (n) back, or [reply] (n) if given.
     */
    fun playPages(compose: ComposeContentTestRule, name: (Int) -> String, reply: ((Int) -> String)? = null, done: () -> Boolean) {
        val hidden = shadowOf(pool.hiddenWebView)
        val answered = HashSet<Any>()
        var runs = 0
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            hidden.lastLoadedUrl?.let { if (answered.add(it)) hidden.webViewClient.onPageFinished(pool.hiddenWebView, it) }
            hidden.lastEvaluatedJavascriptCallback?.let { callback ->
                if (answered.add(callback)) {
                    assertTrue(hidden.lastEvaluatedJavascript.contains("products: collect(document"))
                    val run = ++runs
                    callback.onReceiveValue(reply?.invoke(run) ?: """{"products":[{"name":"${name(run)}","price":1990,"rating":4.8,"review_count":120}]}""")
                }
            }
            done()
        }
    }

    /** Cancels the parts' work and waits for it, running the main looper meanwhile (some of it ends there). */
    fun close() {
        val job = scope.coroutineContext[Job]!!
        job.cancel()
        val deadline = System.currentTimeMillis() + 10_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        db.close()
        backend.close()
    }
}
