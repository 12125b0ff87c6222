package account

import testing.composeHostRule
import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import analytics.AnalyticsTracker
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.SavedStateHandle
import app.core.ScrollerPosition
import app.data.query.CodeViewModel
import app.decor.DecorViewHelper
import app.device.DeviceInfo
import app.navigation.Navigator
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
import app.repo.RepositoryHolder
import app.repo.RepositoryView
import code.AuthCodeScreen
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/** Code confirm screen (job 27) against the stand-in: a wrong code is cleared with its message, the right one signs in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CodeScreenTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private lateinit var server: StandInServer
    private lateinit var dir: File
    private lateinit var prefs: DataStore<Preferences>
    private lateinit var api: ApiClient
    private lateinit var repo: SessionRepository

    private val sink = object : AnalyticsSink, AnalyticsTracker {
        override fun trackEvent(event: AnalyticsEvent) {}
        override fun onCounter(count: Int, hasOrder: Boolean) {}
        override fun flushQueue() {}
        override fun setUser(accountId: Int, isTest: Boolean) {}
        override fun clearUser() {}
        override fun setNotificationsEnabled(enabled: Boolean) {}
    }

    @Before
    fun setUp() {
        server = StandInServer(0).start()
        dir = Files.createTempDirectory("code").toFile()
        prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        api = ApiClient(
            "http://127.0.0.1:${server.port}/",
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())),
            OkHttpClient(),
        )
        repo = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
    }

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    private fun codeViewModel(saved: SavedStateHandle = SavedStateHandle(), session: SessionRepository = repo) = CodeViewModel(
        saved,
        RepositoryHolder(session, 2),
        RepositoryView(session, 2),
        { _, _ -> },
        RepositoryView(session, 2),
        Navigator(),
        ScrollerPosition(sink),
        DecorViewHelper(sink),
    )

    /** The view model resumes on the main looper, which Robolectric runs only when asked. */
    private fun settle(done: () -> Boolean) = compose.waitUntil(10_000) {
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    @Test
    fun wrongCodeIsClearedWithItsMessageThenTheRightOneSignsIn() {
        runBlocking {
            repo.currentUser()
            repo.signInWithEmail("buyer@example.com", null)
        }
        val request = Request.Builder().url("http://127.0.0.1:${server.port}/debug/last-code?email=buyer@example.com").build()
        val sent = OkHttpClient().newCall(request).execute().use {
            Json.parseToJsonElement(it.body!!.string()).jsonObject.getValue("code").jsonPrimitive.content
        }
        val viewModel = codeViewModel()
        compose.setContent { AuthCodeScreen(viewModel) }
        settle { viewModel.uiState.value.email == "buyer@example.com" }
        // The code was just sent: resend waits out the server's cooldown, counting down.
        compose.onNodeWithText("Отправить снова через", substring = true).assertIsNotEnabled()

        val wrong = sent.map { if (it == '9') '0' else it + 1 }.joinToString("")
        compose.onNodeWithTag("code").performTextInput(wrong)
        settle { compose.onAllNodesWithText("Неверный код. Проверьте код из письма и попробуйте снова").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("code").assertTextEquals("")
        assertTrue(repo.user.value!!.isAnonymous)

        compose.onNodeWithTag("code").performTextInput(sent)
        settle { repo.user.value?.isAnonymous == false && !viewModel.uiState.value.busy }
        compose.onNodeWithText("Неверный код. Проверьте код из письма и попробуйте снова").assertDoesNotExist()
        assertEquals(null, viewModel.uiState.value.error)
    }

    @Test
    fun aResentCodesWaitIsKeptForTheScreenRestoredAfterProcessDeath() {
        val moveClock = { seconds: Int ->
            val request = Request.Builder().url("http://127.0.0.1:${server.port}/debug/clock")
                .post("""{"advanceSeconds":"$seconds"}""".toRequestBody("application/json".toMediaType())).build()
            OkHttpClient().newCall(request).execute().close()
        }
        // The first code went out a minute ago (the stand-in's clock is set back for it), so a new one may be asked for.
        moveClock(-61)
        runBlocking {
            repo.currentUser()
            repo.signInWithEmail("buyer@example.com", null)
        }
        moveClock(61)
        val saved = SavedStateHandle()
        val viewModel = codeViewModel(saved)
        compose.setContent { AuthCodeScreen(viewModel) }
        settle { viewModel.uiState.value.email == "buyer@example.com" }
        compose.onNodeWithText("Отправить код ещё раз").performClick()
        settle { viewModel.uiState.value.resent && !viewModel.uiState.value.busy }
        val resendAt = viewModel.uiState.value.resendAt
        assertTrue(resendAt > System.currentTimeMillis())

        // After process death the screen is rebuilt from its saved state, with a new repository that has nothing pending.
        val restoredRepo = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        val restored = codeViewModel(saved, restoredRepo)
        assertEquals(resendAt, restored.uiState.value.resendAt)
    }
}
