package account

// The constructor forms below are ServiceFactory2 index 17's.

import com.vffin.browsershell.R
import androidx.compose.ui.test.assertCountEquals
import testing.composeHostRule
import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import analytics.AppMetricaTracker
import analytics.DeviceHash
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.api.ApiFactory
import app.api.UserApi
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.device.DeviceInfo
import app.navigation.Navigator
import app.navigation.NavigatorCache
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.gating.NotificationGate
import app.notifications.PushTokenRegistrar
import app.notifications.PushTokenStore
import app.orchestration.PurchaseOrchestrator
import app.sync.AccountDataCleaner
import app.sync.AppSession
import app.sync.NoticeBoard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import app.purchase.PurchaseFlowRepository
import app.repo.RepositoryView
import app.services.ServiceCombiner
import app.shell.support.TaggedHolder
import shared.TaggedSource
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.After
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
import profile.ProfileScreen
import profile.ProfileViewModel
import session.SessionRepository
import session.AuthRepository
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import rewards.TaskRefresher
import session.SessionStore
import stubs.server.StandInServer

/** Profile (job 29) against the stand-in: the signed-in email is shown; sign-out ends the email session. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileScreenTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private lateinit var server: StandInServer
    private lateinit var dir: File
    private lateinit var repo: SessionRepository
    private lateinit var api: ApiClient
    private lateinit var prefs: androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>
    private val events = ArrayList<String>()
    private val sink = object : AnalyticsSink { override fun trackEvent(event: AnalyticsEvent) { synchronized(events) { events += event.name.value } } }

    @Before
    fun setUp() {
        server = StandInServer(0).start()
        dir = Files.createTempDirectory("profile").toFile()
        prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        val storage = SessionStorage(RuntimeEnvironment.getApplication())
        api = ApiClient("http://127.0.0.1:${server.port}/", DeviceInfo("device-1") { null }, SessionCookieJar(storage), OkHttpClient())
        repo = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
    }

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    private fun settle(done: () -> Boolean) = compose.waitUntil(10_000) {
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    /** The profile's view model, wired as ServiceFactory2 index 17 wires it; a sign-out's work runs on [signOutScope]. */
    private fun profileViewModel(signOutScope: CoroutineScope): ProfileViewModel {
        val app = RuntimeEnvironment.getApplication()
        val storage = SessionStorage(app)
        val navigator = Navigator()
        val appSession = AppSession(CoroutineScope(Dispatchers.Main), repo, Any(), Any(), TaskRefresher(PurchaseSyncService(CashbackApi(api, AuthRepository(api, repo)), api,
            CashbackAccountCache(File(dir, "cashback.json")), CashbackPreferences(prefs), { repo.fetchUser() })), Any(), Any(), Any(), Any(), NoticeBoard(), AppMetricaTracker(app, DeviceHash(), storage))
        val pushTokens = PushTokenRegistrar(app, repo, storage, sink, UserApi(api, 0), PushTokenStore(prefs))
        return ProfileViewModel(
            RepositoryView(repo, 1),
            ApiFactory(ApiFactory(storage)),
            ServiceCombiner(repo, ApiFactory(storage)),
            TaggedHolder(4, TaggedSource(repo, ApiFactory(storage)), ApiFactory(storage)),
            NotificationGate(repo, pushTokens),
            PurchaseOrchestrator(repo, AccountDataCleaner()),
            DecorViewHelper(),
            NavigatorCache(navigator, appSession, 1, repo, pushTokens, signOutScope),
            ScrollerPosition(sink),
        )
    }

    @Test
    fun signedInEmailIsShownAndSignOutLeavesAGuestSession() {
        runBlocking {
            repo.currentUser()
            repo.signInWithEmail("buyer@example.com", null)
            val request = Request.Builder().url("http://127.0.0.1:${server.port}/debug/last-code?email=buyer@example.com").build()
            val code = OkHttpClient().newCall(request).execute().use {
                Json.parseToJsonElement(it.body!!.string()).jsonObject.getValue("code").jsonPrimitive.content
            }
            repo.confirmEmail("buyer@example.com", code) { _, _ -> }
        }
        val app = RuntimeEnvironment.getApplication()
        val signOutScope = CoroutineScope(Dispatchers.Main)
        val viewModel = profileViewModel(signOutScope)
        compose.setContent { ProfileScreen(viewModel) }
        settle { viewModel.uiState.value.email == "buyer@example.com" }
        compose.onNodeWithText("buyer@example.com").assertExists()
        compose.onNodeWithText("ID: ${repo.user.value!!.id}", substring = true).assertExists()

        // With no mail app, the support mail says so.
        shadowOf(app).checkActivities(true)
        compose.onNodeWithText("Написать в поддержку").performScrollTo().performClick()
        settle { compose.onAllNodesWithText("Не найдено почтовое приложение").fetchSemanticsNodes().isNotEmpty() }
        // The message dialog carries its title (beside the screen's own).
        compose.onAllNodesWithText(app.getString(R.string.profile_message_title)).assertCountEquals(2)
        // Its OK closes it.
        compose.onNodeWithText(app.getString(R.string.profile_ok)).performClick()
        compose.onNodeWithText("Не найдено почтовое приложение").assertDoesNotExist()

        // The delete confirmation reports being shown and cancelled.
        compose.onNodeWithText(app.getString(R.string.profile_delete)).performScrollTo().performClick()
        compose.onNodeWithText(app.getString(R.string.profile_cancel)).performClick()
        assertTrue(synchronized(events) { events.containsAll(listOf("account_delete_dialog_shown", "account_delete_cancelled")) })

        compose.onNodeWithText("Выйти").performScrollTo().performClick()
        // The email account is gone; the next request that needs a session signs in a guest.
        settle { repo.user.value?.isAnonymous != false }
        compose.onNodeWithText("buyer@example.com").assertDoesNotExist()
        // The sign-out's last store writes finish before the store's folder goes.
        settle { signOutScope.coroutineContext.job.children.none { it.isActive } }
    }

    @Test
    fun theMailAppMessageAfterAFailedDeletionCarriesTheProfileTitle() {
        // A guest: only an account with an email can be deleted, so the deletion fails.
        runBlocking { repo.currentUser() }
        val app = RuntimeEnvironment.getApplication()
        val viewModel = profileViewModel(CoroutineScope(Dispatchers.Main))
        compose.setContent { ProfileScreen(viewModel) }
        settle { viewModel.uiState.value.identity != null }
        compose.onNodeWithText(app.getString(R.string.profile_delete)).performScrollTo().performClick()
        compose.onNode(hasText(app.getString(R.string.profile_delete)) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        settle { compose.onAllNodesWithText(app.getString(R.string.profile_delete_failed_title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(app.getString(R.string.profile_ok)).performClick()

        // Then, with no mail app, the support mail's message is titled as the profile's, not as the failed deletion.
        shadowOf(app).checkActivities(true)
        compose.onNodeWithText(app.getString(R.string.profile_support)).performScrollTo().performClick()
        settle { compose.onAllNodesWithText(app.getString(R.string.profile_mail_app_missing)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(app.getString(R.string.profile_delete_failed_title)).assertDoesNotExist()
        compose.onAllNodesWithText(app.getString(R.string.profile_message_title)).assertCountEquals(2)
    }
}
