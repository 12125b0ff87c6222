package start

import java.math.BigDecimal
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsSink
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.runner.lifecycle.ActivityLifecycleCallback
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import app.assistant.route.ProductReportRoute
import auth.AuthEmailRoute
import com.vffin.browsershell.BuildConfig
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLog
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import session.SessionRepository
import stubs.server.StandInServer
import purchases.PendingPurchaseQueue
import app.browser.data.LegacySearchMigrator
import purchases.PurchaseCongrats
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.vffin.browsershell.R
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.onboarding.OnboardingRoute
import app.prefs.OnboardingPreferences
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import app.webview.TabManager
import app.webview.WebDiagnosticHost
import app.assistant2.ChatViewModel
import org.robolectric.Shadows.shadowOf
import app.browser.data.TabStore
import app.sync.AppContainer
import app.cashback3.PurchaseSyncService
import app.navigation.Navigator
import app.cashback.routes.CashbackAccountsRoute
import app.cashback.routes.CashbackCardsRoute
import app.cashback.routes.CashbackHistoryRoute
import app.cashback.routes.CashbackRoute
import app.cashback.routes.CashbackTasksRoute
import app.cashback.routes.CashbackWithdrawRoute
import kotlinx.coroutines.runBlocking
import onboarding.onboardingPages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.misaria.android.app.BrowserApplication
import ru.misaria.android.app.MainActivity

/**
 * The main activity's start route: onboarding until its flag is stored or skipped, home afterwards, and on from home.
 * The app is created when a test first asks for it, so a test's stand-in listens before the app's start calls it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MainActivityStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { ApplicationProvider.getApplicationContext<BrowserApplication>() }

    @Test
    fun firstStartShowsOnboardingWhoseSkipLeavesForHome() {
        // Job 43: the screen views the activity's own analytics sink gets.
        val views = CopyOnWriteArrayList<Any?>()
        val recorder = ActivityLifecycleCallback { activity, stage ->
            if (stage == Stage.CREATED && activity is MainActivity) {
                val sink = activity.chromeSettings
                activity.chromeSettings = object : AnalyticsSink {
                    override fun trackEvent(event: AnalyticsEvent) {
                        if (event.name == AnalyticsEventType.SCREEN_VIEW) views += event.parameters["screen_name"]
                        sink.trackEvent(event)
                    }
                }
            }
        }
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(recorder)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitStartRoute(scenario)
            scenario.onActivity { assertEquals(OnboardingRoute.INSTANCE, it.viewModel.uiState.value) }
            compose.onNodeWithText(app.getString(onboardingPages[0].title)).assertExists()
            // Job 30: skip leaves for home, and onboarding is gone from the back stack: back closes the app.
            compose.onNodeWithText("Пропустить").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            scenario.onActivity { assertTrue(it.isFinishing) }
            // One screen view for each destination shown.
            assertEquals(listOf("onboarding", "home"), views)
        }
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(recorder)
    }

    @Test
    fun storedOnboardingFlagStartsAtHome() {
        storeOnboardingDone()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitStartRoute(scenario)
            scenario.onActivity { assertNotEquals(OnboardingRoute.INSTANCE, it.viewModel.uiState.value) }
            compose.onNodeWithText(app.getString(onboardingPages[0].title)).assertDoesNotExist()
            // Home lists the recent searches the address bar keeps (job 3).
            ((app.get() as AppContainer).searches.get() as LegacySearchMigrator).recentQueries.value = listOf("чайник")
            compose.waitUntil(10_000) { compose.onAllNodesWithText("чайник").fetchSemanticsNodes().isNotEmpty() }
            // Home's tabs button opens the tabs sheet.
            compose.onNodeWithContentDescription("tabs").performClick()
            compose.waitForIdle()
            compose.onNodeWithText(app.getString(R.string.tabs_title)).assertExists()
        }
    }

    @Test
    fun anAddressFromHomeOpensTheBrowserPageWhoseAssistantButtonLeadsOn() {
        submitFromHome("example.com") {
            val assistant = app.getString(R.string.browser_assistant)
            compose.waitUntil(10_000) { compose.onAllNodesWithText(assistant).fetchSemanticsNodes().isNotEmpty() }
            // The address opened in the active tab (job 3).
            val tabs = (app.get() as AppContainer).tabs.get() as TabStore
            compose.waitUntil(10_000) { tabs.tabsState.value.getActiveTab()?.url == "https://example.com" }
            // Job 4: a failed load shows its error over the page, and retry takes it away.
            val tabId = tabs.tabsState.value.getActiveTab()!!.id
            val pages = (app.get() as AppContainer).pages.get() as TabManager
            val view = pages.getWebView(tabId)!!
            // Jobs 4, 6: the shown tab's view is visible and resumed, so its thumbnail may be taken.
            assertTrue(pages.thumbnails.check(pages, tabId, pages.webViews[tabId]) && shadowOf(view).wasOnResumeCalled())
            shadowOf(view).webViewClient.onPageStarted(view, "https://example.com", null)
            shadowOf(view).webViewClient.onReceivedError(view, request("https://example.com"), object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
            })
            val retry = app.getString(R.string.home_browser_retry)
            compose.waitUntil(10_000) { compose.onAllNodesWithText(retry).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(retry).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(retry).fetchSemanticsNodes().isEmpty() }
            // The retry loads the page again, in a new view.
            assertEquals("https://example.com", shadowOf(pages.getWebView(tabId)!!).lastLoadedUrl)
            // Job 5: the tab engine's message (a link no app opens) shows over the page until its OK.
            pages.channel.trySend("Подходящее приложение не установлено")
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Подходящее приложение не установлено").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(R.string.home_dialog_ok)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Подходящее приложение не установлено").fetchSemanticsNodes().isEmpty() }
            // A detected purchase's congratulations show over the page until closed.
            val congrats = (app.get() as AppContainer).pendingPurchaseQueue.get() as PendingPurchaseQueue
            synchronized(congrats) { congrats.items += PurchaseCongrats(1, "wildberries.ru|WB-1", "wildberries.ru", BigDecimal("75"), null, null) }
            congrats.updateState()
            val title = app.getString(R.string.browser_purchase_congrats, "wildberries.ru")
            compose.waitUntil(10_000) { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(R.string.home_dialog_ok)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(title).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText(assistant).performClick()
            compose.waitForIdle()
            compose.onNodeWithText(assistant).assertDoesNotExist()
            // The page left: its view is hidden again.
            assertEquals(View.INVISIBLE, pages.getWebView(tabId)!!.visibility)
            // The assistant route shows the chat (its top bar's report button).
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(app.getString(R.string.assistant_report_title)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun backLeavesAPagesFullscreenViewAndAnInterruptedPermissionRequestIsDenied() {
        submitFromHome("example.com") {
            val pages = (app.get() as AppContainer).pages.get() as TabManager
            val tabs = (app.get() as AppContainer).tabs.get() as TabStore
            compose.waitUntil(10_000) { tabs.tabsState.value.getActiveTab()?.url == "https://example.com" && compose.onAllNodesWithText(app.getString(R.string.browser_assistant)).fetchSemanticsNodes().isNotEmpty() }
            val chrome = shadowOf(pages.getWebView(tabs.tabsState.value.activeTabId)!!).webChromeClient
            val activity = pages.chrome.activity!!
            // Back leaves the page's fullscreen view, and the page is told so.
            var hidden = false
            compose.runOnIdle { chrome.onShowCustomView(View(activity), WebChromeClient.CustomViewCallback { hidden = true }) }
            compose.runOnIdle { activity.onBackPressedDispatcher.onBackPressed() }
            assertTrue("the page was not told fullscreen ended", hidden)
            // A camera request the system interrupts (no permissions, no results) is denied, not granted.
            var answer = "none"
            val request = object : PermissionRequest() {
                override fun getOrigin() = Uri.parse("https://example.com")
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
                override fun grant(resources: Array<String>) { answer = "granted" }
                override fun deny() { answer = "denied" }
            }
            compose.runOnIdle { chrome.onPermissionRequest(request) }
            compose.runOnIdle { activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, emptyArray(), IntArray(0)) }
            assertEquals("denied", answer)
        }
    }

    @Test
    fun theAssistantReadsAPageInTheHiddenViewOnlyWhenTheRuleFilesNameIt() {
        val server = StandInServer(URI(BuildConfig.API_BASE_URL).port).start()
        try {
            submitFromHome("example.com") {
                compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.browser_assistant)).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText(app.getString(R.string.browser_assistant)).performClick()
                compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
                // Job 13: a page outside the rule files is refused before the hidden view loads it.
                val pool = (app.get() as AppContainer).pool.get() as WebDiagnosticHost
                val hidden = shadowOf(pool.hiddenWebView)
                compose.onNode(hasSetTextAction()).performTextInput("что скажешь https://example.org/news/42")
                compose.onNode(hasSetTextAction()).performImeAction()
                awaitAnswer("Не удалось прочитать страницу example.org") {}
                assertNull(hidden.lastLoadedUrl)
                // A marketplace product page loads there, and its probe is the answer's page.
                val page = "https://www.wildberries.ru/catalog/123456/detail.aspx"
                compose.onNode(hasSetTextAction()).performTextReplacement("что скажешь $page")
                compose.onNode(hasSetTextAction()).performImeAction()
                val answered = HashSet<Any>()
                awaitAnswer("Страница «Наушники X»") {
                    pool.pending.firstOrNull()?.let { hidden.webViewClient.onPageFinished(pool.hiddenWebView, it) }
                    hidden.lastEvaluatedJavascriptCallback?.let { if (answered.add(it)) it.onReceiveValue("""{"title":"Наушники X","text":"Лёгкие наушники с долгой работой."}""") }
                }
                assertEquals(page, hidden.lastLoadedUrl)
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Waits for the chat's finished answer holding [text], running the main looper and [step] meanwhile,
     * then scrolls the chat to it, as a user would: the list composes only the rows in view.
     */
    private fun awaitAnswer(text: String, step: () -> Unit) {
        val chat = (app.get() as AppContainer).scrollState.get() as ChatViewModel
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            step()
            chat.state.value.let { !it.streaming && it.chat.messages.any { message -> text in message.text } }
        }
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true))
    }

    @Test
    fun thePagesBookmarksButtonOpensTheBookmarksThatAddThePage() {
        submitFromHome("example.com") {
            // Job 7: the page's bookmarks button opens the bookmarks, whose first row adds the page.
            val tabs = (app.get() as AppContainer).tabs.get() as TabStore
            compose.waitUntil(10_000) {
                tabs.tabsState.value.getActiveTab()?.url == "https://example.com" &&
                    compose.onAllNodesWithText(app.getString(R.string.bookmarks_title)).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText(app.getString(R.string.bookmarks_title)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.bookmarks_add_current)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(R.string.bookmarks_add_current)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("example.com", substring = true).fetchSemanticsNodes().isNotEmpty() }
            // Back goes back to the page, and a tapped bookmark opens on the page as well.
            val assistant = app.getString(R.string.browser_assistant)
            compose.onNodeWithContentDescription(app.getString(R.string.assistant_back)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(assistant).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(R.string.bookmarks_title)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("example.com").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText("example.com")[0].performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(assistant).fetchSemanticsNodes().isNotEmpty() }
            // Job 5: with home gone from the back stack, a short link tapped in the page is resolved
            // while the page shows; no server answers here, so its failure shows on the page.
            val view = ((app.get() as AppContainer).pages.get() as TabManager).getWebView(tabs.tabsState.value.activeTabId)!!
            shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request("shopapp://l/Ab12"))
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); compose.onAllNodesWithText("short link: UNAVAILABLE").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aShortLinkFromHomeGoesToTheResolver() {
        submitFromHome("https://api.shopapp.example/l/Ab12") {
            // Job 9: no server answers on this machine's API address, so the resolution fails and
            // says so on the page the address went to, until its OK.
            val failure = "short link: UNAVAILABLE"
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); compose.onAllNodesWithText(failure).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(R.string.home_dialog_ok)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(failure).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun aLoginLinkFromHomeEndsOnTheEmailSignIn() {
        // Jobs 3, 26, 42: a link on the app's own API host goes to the link router, which shows its notice and
        // the email sign-in, as a notification's login link does.
        submitFromHome("https://api.shop-helper.example/login?token=abc") {
            awaitText("Вход по ссылке пока недоступен")
            compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.auth_privacy_consent)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun theCashbackRoutesShowTheirScreensThroughTheDestinationDispatcher() {
        storeOnboardingDone()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitStartRoute(scenario)
            val navigator = (app.get() as AppContainer).userStore.get() as Navigator
            // Jobs 15-20: each cashback route's content is the dispatcher's kind for it (12 to 17).
            var shown = R.string.tabs_title
            for ((route, title) in listOf(
                CashbackRoute.INSTANCE to R.string.cashback_title, CashbackHistoryRoute.INSTANCE to R.string.cashback_history,
                CashbackTasksRoute("auth") to R.string.cashback_tasks, CashbackAccountsRoute.INSTANCE to R.string.cashback_accounts_title,
                CashbackCardsRoute.INSTANCE to R.string.cashback_cards_title, CashbackWithdrawRoute.INSTANCE to R.string.cashback_withdraw_title,
            )) {
                val before = app.getString(shown)
                compose.runOnIdle { navigator.navigate(route) }
                compose.waitUntil(10_000) {
                    compose.onAllNodesWithText(app.getString(title)).fetchSemanticsNodes().isNotEmpty() &&
                        compose.onAllNodesWithText(before).fetchSemanticsNodes().isEmpty()
                }
                shown = title
            }
        }
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aProductCardsReportOpensAndItsButtonOpensTheComparison() = withStandIn {
        storeOnboardingDone()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitStartRoute(scenario)
            // Jobs 34, 35: the route a product card of a streamed answer opens; its summary streams in.
            val navigator = (app.get() as AppContainer).userStore.get() as Navigator
            compose.runOnIdle { navigator.navigate(ProductReportRoute("102", "Чайник Smart", price = "2490", oldPrice = "2990", rating = "4.5")) }
            awaitText("Цена 2490 ₽ вместо 2990 ₽.")
            compose.onNodeWithText("Сравнить с WB и Яндекс Маркетом").performClick()
            awaitText(app.getString(R.string.assistant_comparison_title))
        }
    }

    @Test
    fun aRejectedSessionOfAnEmailAccountOnAMarketplacePageIsLoggedNotThrown() = withStandIn { restart ->
        storeOnboardingDone()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitStartRoute(scenario)
            // Job 28: signed in by email code through the sign-in screens...
            val navigator = (app.get() as AppContainer).userStore.get() as Navigator
            compose.runOnIdle { navigator.navigate(AuthEmailRoute.INSTANCE) }
            val session = (app.get() as AppContainer).timeSource.get() as SessionRepository
            signInByCode("buyer@example.com", session)
            // Job 4: a marketplace product page shows the signed-in account's cashback pill, with no reload asked for.
            val product = "https://www.wildberries.ru/catalog/123456/detail.aspx"
            openProduct(product)
            val pages = (app.get() as AppContainer).pages.get() as TabManager
            val tabs = (app.get() as AppContainer).tabs.get() as TabStore
            val view = pages.getWebView(tabs.tabsState.value.getActiveTab()!!.id)!!
            awaitText("Кэшбэк в этом магазине")
            // ...whose session the server no longer knows: the 401 recovery marks it expired.
            restart()
            assertFalse(runBlocking { session.ensureSession(null) })
            // The page sends the waiting purchase reports, syncs its scan result, and its closed tab forgets its
            // checkouts: each 401 is logged, not thrown on the app scope.
            shadowOf(view).webViewClient.onPageStarted(view, product, null)
            shadowOf(view).webViewClient.onPageFinished(view, product)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(view).lastEvaluatedJavascriptCallback.onReceiveValue("""{"purchased":true}""")
            compose.runOnIdle { pages.closeTab(tabs.tabsState.value.activeTabId) }
            compose.waitUntil(20_000) {
                ShadowLog.getLogsForTag("PurchaseDetector").map { it.msg }.let { "Pending reports deferred: ApiException" in it && it.count { m -> m == "Page task deferred: ApiException" } == 2 }
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    fun onAPhoneThePagesCashbackPillIsAStripAboveTheButtonsAndThePageKeepsTheScreen() = withStandIn {
        storeOnboardingDone()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitStartRoute(scenario)
            // Job 4: the pill is a strip across the screen's width, and the page keeps most of its 780 dp.
            openProduct("https://www.ozon.ru/product/chaynik-bar-123456/")
            awaitText("Кэшбэк в этом магазине")
            val pill = compose.onNodeWithText("Кэшбэк в этом магазине", substring = true).fetchSemanticsNode()
            assertEquals(app.resources.displayMetrics.widthPixels, pill.size.width)
            val pages = (app.get() as AppContainer).pages.get() as TabManager
            val view = pages.getWebView(((app.get() as AppContainer).tabs.get() as TabStore).tabsState.value.activeTabId)!!
            // The page's view sits in the AndroidView's holder, which Compose measures.
            val page = view.parent as View
            assertTrue("page ${page.height} px", page.height > app.resources.displayMetrics.heightPixels * 0.6)
        }
    }

    @Test
    fun afterSignOutTheGuestsCashbackDataComesBack() = withStandIn {
        storeOnboardingDone()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitStartRoute(scenario)
            val container = app.get() as AppContainer
            val session = container.timeSource.get() as SessionRepository
            compose.runOnIdle { (container.userStore.get() as Navigator).navigate(AuthEmailRoute.INSTANCE) }
            signInByCode("clara.v@example.com", session)
            openProduct("https://www.ozon.ru/product/elektrochaynik-vitek-1234567/")
            awaitText("Кэшбэк в этом магазине")
            val signedIn = session.user.value!!
            // Jobs 28, 29: the page's menu, the profile's sign-out; the session starts again as a guest...
            compose.onNodeWithText(app.getString(R.string.browser_menu)).performClick()
            awaitText(app.getString(R.string.profile_sign_out))
            compose.onNodeWithText(app.getString(R.string.profile_sign_out)).performScrollTo().performClick()
            val cashback = (container.billingClient.get() as PurchaseSyncService).state
            compose.waitUntil(20_000) {
                shadowOf(Looper.getMainLooper()).idle()
                cashback.value.account.let { it != null && it.isAnonymous && it.id != signedIn.id && it.id == session.user.value?.id && !cashback.value.loading }
            }
            // ...whose data the page and the hub show, never the signed-out account's.
            openProduct("https://www.ozon.ru/product/elektrochaynik-vitek-1234567/")
            awaitText("Кэшбэк в этом магазине")
            compose.runOnIdle { (container.userStore.get() as Navigator).navigate(CashbackRoute.INSTANCE) }
            awaitText(app.getString(R.string.cashback_withdraw_title))
        }
    }

    private fun signInByCode(email: String, session: SessionRepository) {
        compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.auth_privacy_consent)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput(email)
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); compose.onAllNodesWithTag("code").fetchSemanticsNodes().isNotEmpty() }
        val code = OkHttpClient().newCall(Request.Builder().url(BuildConfig.API_BASE_URL + "/debug/last-code?email=$email").build()).execute()
            .use { Json.parseToJsonElement(it.body!!.string()).jsonObject.getValue("code").jsonPrimitive.content }
        compose.onNodeWithTag("code").performTextInput(code)
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); session.user.value?.isAnonymous == false && compose.onAllNodesWithTag("code").fetchSemanticsNodes().isEmpty() }
    }

    /** Submits [product] in the shown address bar and finishes its load in the tab's view. */
    private fun openProduct(product: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(product)
        compose.onNode(hasSetTextAction()).performImeAction()
        val pages = (app.get() as AppContainer).pages.get() as TabManager
        val tabs = (app.get() as AppContainer).tabs.get() as TabStore
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); tabs.tabsState.value.getActiveTab()?.let { pages.getWebView(it.id) } != null }
        val view = pages.getWebView(tabs.tabsState.value.getActiveTab()!!.id)!!
        shadowOf(view).webViewClient.onPageFinished(view, product)
    }

    /**
     * Runs [block] with the stand-in server on the app's own port; [block]'s argument starts it afresh (all
     * sessions gone), and the app's pooled connections go with the old one.
     */
    private fun withStandIn(block: (restart: () -> Unit) -> Unit) {
        val port = URI(BuildConfig.API_BASE_URL).port
        var server = StandInServer(port).start()
        try {
            block {
                server.stop()
                server = StandInServer(port).start()
                ((app.get() as AppContainer).sessionFactory.get() as OkHttpClient).connectionPool.evictAll()
            }
        } finally {
            server.stop()
        }
    }

    private fun awaitText(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Starts on home (onboarding done), submits [address] in its address bar, then runs [then]. */
    private fun submitFromHome(address: String, then: () -> Unit) {
        storeOnboardingDone()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitStartRoute(scenario)
            compose.onNode(hasSetTextAction()).performTextInput(address)
            compose.onNode(hasSetTextAction()).performImeAction()
            then()
        }
    }

    private fun storeOnboardingDone() {
        @Suppress("UNCHECKED_CAST")
        val store = (app.get() as AppContainer).logger.get() as DataStore<Preferences>
        runBlocking { store.edit { it[OnboardingPreferences.ONBOARDING_COMPLETED_KEY] = true } }
    }

    /** The start route is read from the stored flag off the main thread. */
    private fun awaitStartRoute(scenario: ActivityScenario<MainActivity>) = compose.waitUntil(5_000) {
        var route: Any? = null
        scenario.onActivity { route = it.viewModel.uiState.value }
        route != null
    }
}
