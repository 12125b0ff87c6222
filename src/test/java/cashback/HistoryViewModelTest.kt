package cashback

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.cashback.history.HistoryEvent
import app.cashback.history.HistoryViewModel
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.core.ScrollerPosition
import app.device.DeviceInfo
import app.lambdas.SessionStore as AssistantClient
import app.navigation.GoBack
import app.navigation.Navigator
import app.navigation.Route
import app.navigation.To
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
import app.purchase.PurchaseRepository
import auth.AuthEmailRoute
import java.io.File
import java.math.BigDecimal
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import purchases.PurchasePayload
import rewards.SettingsProvider
import rewards.TaskRefresher
import session.AuthRepository
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/** Job 16: the history screen's ViewModel in ServiceFactory2's form, over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HistoryViewModelTest {
    private val server = StandInServer(0).start()
    private val dir: File = Files.createTempDirectory("history").toFile()

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    @Test
    fun showsTheReportedPurchaseAndGoesBackOrToSignIn() {
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        val api = ApiClient(
            "http://127.0.0.1:${server.port}",
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())),
            OkHttpClient(),
        )
        val events = mutableListOf<AnalyticsEvent>()
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) {
                events += event
            }
        }
        val session = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        val service = PurchaseSyncService(
            CashbackApi(api, AuthRepository(api, session)),
            api,
            CashbackAccountCache(File(dir, "cashback.json")),
            CashbackPreferences(prefs),
            { session.fetchUser() },
        )
        runBlocking {
            PurchaseRepository(session, AuthRepository(api, session))
                .submitPurchase(PurchasePayload("www.ozon.ru", "4242-1", "2000"))
        }
        val navigator = Navigator()
        val routes = mutableListOf<Route>()
        CoroutineScope(Dispatchers.Unconfined).launch { navigator.eventFlow.collect { routes += it } }

        // The assistant client of ServiceFactory2 (SessionStore kind 16): its navigator comes first.
        val vm = HistoryViewModel(
            SettingsProvider(service),
            TaskRefresher(service),
            AssistantClient(navigator, null, null, 16),
            ScrollerPosition(sink),
        )
        val end = System.currentTimeMillis() + 20_000
        while (vm.uiState.value.data.operations.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
        val operation = vm.uiState.value.data.operations.single()
        assertEquals(0, BigDecimal("100").compareTo(operation.amount))
        assertEquals("PENDING", operation.status?.uppercase())

        vm.onEvent(HistoryEvent.Back)
        vm.onEvent(HistoryEvent.SignInClicked)
        assertEquals(listOf(GoBack, To(AuthEmailRoute.INSTANCE)), routes)
        assertEquals(mapOf<String, Any>("entry_point" to "history"), events.last().parameters)
    }
}
