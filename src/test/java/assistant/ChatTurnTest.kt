package assistant

import analytics.AppMetricaTracker
import analytics.DeviceHash
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import app.api.UserApi
import app.assistant2.AgentClient
import app.assistant2.AssistantChatImporter
import app.assistant2.AssistantClientInfo
import app.assistant2.ChatHistoryRepository
import app.assistant2.ChatViewModel
import app.assistant2.FileStore
import app.assistant2.ServiceHolder
import app.assistant3.AssistantChatViewModel
import app.assistant3.ChatScreen
import app.browser.data.ChannelHolder
import app.browser.data.Counter
import app.browser.data.EventQueue
import app.browser.data.LegacyBrowserStateImporter
import app.browser.data.ShortLinkResolver
import app.browser.data.TabStore
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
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
import assistant2.AssistantFetcher
import assistant2.AssistantReset
import cashback.StandInCashback
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import notifications.NotificationLogger
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rewards.ClaimService
import ru.misaria.android.browser.data.BrowserDatabase_Impl
import state.PagesRepositoryHolder
import state.SourceSubmitter
import state.TabsStateHolder
import testing.composeHostRule

/**
 * Assistant chat screen (jobs 31, 32, 36): a question typed and sent on ChatScreen runs the
 * marketplace search's collector scripts in the hidden WebView and comes back as the stand-in's
 * streamed answer. The run engine and the screen's ViewModel are built as the container
 * and ServiceFactory2 index 1 build them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatTurnTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val backend = StandInCashback("chat")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app) { BrowserDatabase_Impl() }.build()

    @After fun close() { scope.cancel(); db.close(); backend.close() }

    @Test
    fun sentQuestionShowsTheStreamedAnswer() {
        val prefs = backend.prefs
        val importer = LegacyBrowserStateImporter(db.tabs(), db.bookmarks(), db.searches(), prefs, File(backend.dir, "legacy.json"))
        val tabs = TabStore(db.tabs(), prefs, importer, EventQueue(scope))
        val pages = TabManager(app, tabs, Counter(), ChannelHolder(), TabsStateHolder(tabs),
            object : WebViewCallbacks {
                override fun onPageClosed(webView: WebView) {}
                override fun onPageCommitted(webView: WebView, str: String?) {}
                override fun onPageFinished(webView: WebView, str: String?) {}
                override fun onPageStarted(webView: WebView, str: String?) {}
                override fun onScriptResult(str: String?) {}
            },
            OverlayManager(), backend.sink, EventPump(scope), androidx.lifecycle.u0_2(0))
        val assets = AssetTextReader(app)
        val scripts = ScriptStore(File(backend.dir, "scripts"), emptyMap(), { null })
        val pool = WebDiagnosticHost(app, BrowserLifecycle(app), assets, scope)
        val chats = AssistantChatImporter(ServiceHolder(db), FileStore(File(backend.dir, "none.json")), prefs, scope)
        val run = ChatViewModel(AgentClient(backend.api), ProductStore(pool, pages, ScriptLookup(scripts, ScriptUpdater(scripts, backend.api, emptyMap())), assets),
            chats, ChatHistoryRepository(prefs, chats), backend.session, AssistantClientInfo(deviceId = "device-1"),
            backend.sink, UserApi(backend.api, 0), scope)
        val navigation = NavigationController(Navigator(),
            AppSession(scope, Any(), Any(), Any(), Any(), Any(), Any(), Any(), Any(), NoticeBoard(),
                AppMetricaTracker(app, DeviceHash(), SessionStorage(app))),
            SourceSubmitter(ChannelHolder()))
        val vm = AssistantChatViewModel(SavedStateHandle(), AssistantReset(run, 3), TabsStateHolder(tabs), PagesRepositoryHolder(pages, 4),
            AssistantFetcher(run, 3), AssistantReset(run, 6), AssistantFetcher(run, 5), AssistantReset(run, 7), AssistantReset(run, 8),
            AssistantFetcher(run, 1), AssistantFetcher(run, 4), ClaimService(backend.service, 1),
            DecorViewHelper(ShortLinkResolver(backend.api, backend.sink)), navigation, ScrollerPosition(backend.sink),
            NotificationLogger(backend.sink, 1))
        compose.setContent { ChatScreen(vm) }

        compose.onNode(hasSetTextAction()).performTextInput("беспроводные наушники")
        compose.onNode(hasSetTextAction()).performImeAction()
        // The hidden WebView plays the marketplace pages: each load finishes, and each collector
        // script run gets one product card back.
        val hidden = shadowOf(pool.hiddenWebView)
        val answered = HashSet<Any>()
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            hidden.lastLoadedUrl?.let { if (answered.add(it)) hidden.webViewClient.onPageFinished(pool.hiddenWebView, it) }
            hidden.lastEvaluatedJavascriptCallback?.let { callback ->
                if (answered.add(callback)) {
                    assertTrue(hidden.lastEvaluatedJavascript.contains("products: collect(document"))
                    val name = if (answered.size < 4) "Наушники Alpha" else "Наушники Beta"
                    callback.onReceiveValue("""{"products":[{"name":"$name","price":1990,"rating":4.8,"review_count":120}]}""")
                }
            }
            compose.onAllNodesWithText("По запросу «беспроводные наушники» нашлось 2", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
