package account

import testing.composeHostRule
import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import analytics.AnalyticsTracker
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.SavedStateHandle
import app.api.UserApi
import app.auth.email.CheckFailed
import app.auth.email.EmailRoute
import app.auth.email.EmailViewModel
import app.auth.email.PromoApplied
import app.auth.email.PromoChanged
import app.auth.email.PromoPhaseChecking
import app.auth.email.PromoToggled
import app.core.ScrollerPosition
import app.data.query.CodeEntered
import app.data.query.CodeViewModel
import app.decor.DecorViewHelper
import app.device.DeviceInfo
import app.navigation.Navigator
import app.navigation.Route
import app.navigation.Start
import app.navigation.To
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.prefs.Prefs
import app.purchase.PurchaseFlowRepository
import app.repo.RepositoryHolder
import app.repo.RepositoryView
import auth.AuthCodeRoute
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.vffin.browsershell.R
import org.robolectric.annotation.Config
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/** Email sign-in (job 26) through the email screen, then code confirm (job 27) through its view model, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EmailCodeSignInTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private lateinit var server: StandInServer
    private lateinit var dir: File
    private lateinit var api: ApiClient
    private lateinit var repo: SessionRepository
    private val events = CopyOnWriteArrayList<String>()
    private val users = CopyOnWriteArrayList<Int>()
    private val routes = CopyOnWriteArrayList<Route>()
    private val collector = CoroutineScope(Dispatchers.Default)
    private val navigator = Navigator()

    /** The app's analytics sink is also its user tracker (the code screen sets the user on it). */
    private val sink = object : AnalyticsSink, AnalyticsTracker {
        override fun trackEvent(event: AnalyticsEvent) { events += event.name.name }
        override fun onCounter(count: Int, hasOrder: Boolean) {}
        override fun flushQueue() {}
        override fun setUser(accountId: Int, isTest: Boolean) { users += accountId }
        override fun clearUser() {}
        override fun setNotificationsEnabled(enabled: Boolean) {}
    }

    @Before
    fun setUp() {
        server = StandInServer(0).start()
        dir = Files.createTempDirectory("signin").toFile()
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        api = ApiClient(
            "http://127.0.0.1:${server.port}/",
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())),
            OkHttpClient(),
        )
        repo = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        collector.launch { navigator.eventFlow.collect { routes += it } }
    }

    @After
    fun tearDown() {
        collector.cancel()
        server.stop()
        dir.deleteRecursively()
    }

    /** Runs the main looper (view-model scope) until [done] holds. */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    private fun lastCode(email: String): String {
        val request = Request.Builder().url("http://127.0.0.1:${server.port}/debug/last-code?email=$email").build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return Json.parseToJsonElement(body).jsonObject.getValue("code").jsonPrimitive.content
    }

    private fun emailViewModel() = EmailViewModel(
        SavedStateHandle(),
        RepositoryView(repo, 2),
        Prefs(ScrollerPosition(UserApi(api, 2))),
        RepositoryHolder(repo, 2),
        navigator,
        ScrollerPosition(sink),
    )

    @Test
    fun guestSignsInByEmailCode() {
        val guest = runBlocking { repo.currentUser() }
        assertTrue(guest.isAnonymous)

        val email = emailViewModel()
        // The email screen: type the address, submit from the keyboard.
        compose.setContent { EmailRoute(email) }
        // The consent line opens the privacy policy outside the app.
        compose.onNodeWithText(ApplicationProvider.getApplicationContext<android.app.Application>().getString(R.string.auth_privacy_consent)).performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals("https://app.example/privacy", shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity.dataString)
        // A malformed address is refused on the spot, with its note.
        compose.onNode(hasSetTextAction()).performTextInput("buyer@")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.onNodeWithText(ApplicationProvider.getApplicationContext<android.app.Application>().getString(R.string.auth_email_invalid)).assertExists()
        compose.onNode(hasSetTextAction()).performTextReplacement("buyer@example.com")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitUntil { routes.isNotEmpty() }
        assertEquals(To(AuthCodeRoute.INSTANCE), routes.single())
        assertTrue("EMAIL_CODE_REQUESTED" in events)
        // Submitting the same email again reuses the code already sent: no new request, the code screen again.
        val codeSent = lastCode("buyer@example.com")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitUntil { routes.size == 2 }
        assertEquals(To(AuthCodeRoute.INSTANCE), routes.last())
        assertEquals(codeSent, lastCode("buyer@example.com"))
        // A promo code the backend does not know reads as not found.
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        compose.onNodeWithText(app.getString(R.string.auth_promo_link)).performScrollTo().performClick()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("NOPE")
        compose.onNodeWithText(app.getString(R.string.auth_promo_apply)).performClick()
        waitUntil { compose.onAllNodesWithText(app.getString(R.string.auth_promo_not_found)).fetchSemanticsNodes().isNotEmpty() }

        val code = CodeViewModel(
            SavedStateHandle(),
            RepositoryHolder(repo, 2),
            RepositoryView(repo, 2),
            { _, _ -> },
            RepositoryView(repo, 2),
            navigator,
            ScrollerPosition(sink),
            DecorViewHelper(sink),
        )
        // The code screen takes the email and code length of the pending verification.
        waitUntil { code.uiState.value.email == "buyer@example.com" }
        val sent = lastCode("buyer@example.com")
        assertEquals(sent.length, code.uiState.value.length)

        code.onEvent(CodeEntered(sent))
        waitUntil { routes.size == 3 && !code.uiState.value.busy }
        assertEquals(Start, routes[2])
        val account = repo.user.value!!
        assertFalse(account.isAnonymous)
        assertEquals("buyer@example.com", account.email)
        assertEquals(listOf(account.id), users)
        assertTrue("SIGN_IN_SUCCEEDED" in events)
    }

    @Test
    fun anAppliedPromoCodeShowsItsCheckWhileTheCheckRuns() {
        val email = emailViewModel()
        email.onEvent(PromoToggled)
        email.onEvent(PromoChanged("NOPE"))
        email.onEvent(PromoApplied)
        // The check's request is out; its answer is handled only when the main looper runs. Meanwhile the
        // screen shows the check in progress (with Apply disabled).
        assertEquals(PromoPhaseChecking, email.state.value.promoPhase)
        waitUntil { email.state.value.promoPhase is CheckFailed }
    }
}
