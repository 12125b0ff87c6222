package cashback

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.SavedStateHandle
import app.api.ApiFactory
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.context.ContextHolder
import app.core.ScrollerPosition
import app.device.DeviceInfo
import app.lambdas.SessionStore as AssistantClient
import app.navigation.Navigator
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
import cashback.tasks.ui.ClaimClicked
import cashback.tasks.ui.TasksViewModel
import java.io.File
import java.math.BigDecimal
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rewards.ClaimService
import rewards.SettingsProvider
import rewards.TaskRefresher
import session.AuthRepository
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/** Job 17: the tasks screen's ViewModel in ServiceFactory2's form (SF2 20), over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TasksViewModelTest {
    private val server = StandInServer(0).start()
    private val dir: File = Files.createTempDirectory("tasks").toFile()

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test
    fun signedInUserClaimsTheDefaultBrowserRewardAndTheListReloads() {
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        val base = "http://127.0.0.1:${server.port}"
        val api = ApiClient(base, DeviceInfo("device-1") { null }, SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())), OkHttpClient())
        val events = mutableListOf<AnalyticsEvent>()
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) {
                synchronized(events) { events += event }
            }
        }
        val session = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        runBlocking {
            session.signInWithEmail("buyer@example.com", null)
            val body = OkHttpClient().newCall(Request.Builder().url("$base/debug/last-code?email=buyer@example.com").build())
                .execute().use { it.body!!.string() }
            session.confirmEmail("buyer@example.com", Json.parseToJsonElement(body).jsonObject.getValue("code").jsonPrimitive.content) { _, _ -> }
        }
        val service = PurchaseSyncService(
            CashbackApi(api, AuthRepository(api, session)),
            api,
            CashbackAccountCache(File(dir, "cashback.json")),
            CashbackPreferences(prefs),
            { session.fetchUser() },
        )
        val vm = TasksViewModel(
            SavedStateHandle(mapOf("kind" to "tasks")),
            SettingsProvider(service),
            TaskRefresher(service),
            ClaimService(service, 0),
            ApiFactory(ContextHolder(RuntimeEnvironment.getApplication(), 0.toByte())),
            AssistantClient(Navigator(), null, null, 16),
            ScrollerPosition(sink),
        )
        fun browserTask() = vm.uiState.value.data.tasks.firstOrNull { it.kind == "DEFAULT_BROWSER" }
        until { browserTask() != null && vm.uiState.value.data.account != null }
        vm.onEvent(ClaimClicked(browserTask()!!))
        until { !vm.uiState.value.busy && browserTask()!!.status == "COMPLETED" }

        assertEquals(0, BigDecimal(50).compareTo(vm.uiState.value.claimedReward))
        assertEquals(null, vm.uiState.value.message)
        val completed = synchronized(events) { events.filter { it.name.value == "task_completed" } }
        assertEquals(listOf(mapOf<String, Any>("kind" to "default_browser", "amount" to 50.0)), completed.map { it.parameters })
    }
}
