package cashback

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.cards.state.CardsEvent
import app.cards.state.CardsViewModel
import app.cashback.model.CardKind
import app.cashback.routes.EntryPoint
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.core.ScrollerPosition
import app.device.DeviceInfo
import app.lambdas.SessionStore as AssistantClient
import app.navigation.Navigator
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
import java.io.File
import java.nio.file.Files
import okhttp3.OkHttpClient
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
import rewards.TaskRepositoryHolder
import session.AuthRepository
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/** Job 18: the cards screen's ViewModel in ServiceFactory2's form (SF2 4), over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CardsViewModelTest {
    private val server = StandInServer(0).start()
    private val dir: File = Files.createTempDirectory("cards").toFile()

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    @Test
    fun offerTapIsReportedOnceAndSheetTapWithoutOpenCardIsDropped() {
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
                synchronized(events) { events += event }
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
        val vm = CardsViewModel(
            SettingsProvider(service),
            TaskRefresher(service),
            ClaimService(service, 2),
            TaskRepositoryHolder(service),
            AssistantClient(Navigator(), null, null, 16),
            ScrollerPosition(sink),
        )
        // From the card sheet only the open card may be acted on: none is open, so nothing is sent.
        vm.onEvent(CardsEvent.OfferClicked(102, CardKind.REOPEN, EntryPoint.CARD_SHEET))
        vm.onEvent(CardsEvent.OfferClicked(102, CardKind.REOPEN, EntryPoint.SHOWCASE))
        val end = System.currentTimeMillis() + 20_000
        while (synchronized(events) { events.none { it.name.value == "card_offer_tapped" } } || vm.uiState.value.busy) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
        val taps = synchronized(events) { events.filter { it.name.value == "card_offer_tapped" } }
        assertEquals(
            listOf(mapOf<String, Any>("kind" to "reopen", "tracked" to true, "offer_id" to 102)),
            taps.map { it.parameters },
        )
    }
}
