package cashback

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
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
import cashback.withdraw.CatalogViewModel
import cashback.withdraw.WithdrawEvent
import cashback.withdraw.onEvent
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

/** Job 19: the withdraw screen's ViewModel in ServiceFactory2's form (SF2 22), over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WithdrawViewModelTest {
    private val server = StandInServer(0).start()
    private val dir: File = Files.createTempDirectory("withdraw").toFile()

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    @Test
    fun withdrawalWithAValidNameIsSentAndTheWalletShowsItPending() {
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        val base = "http://127.0.0.1:${server.port}"
        val api = ApiClient(base, DeviceInfo("device-1") { null }, SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())), OkHttpClient())
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) {}
        }
        val session = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        fun debug(path: String, body: String? = null): String = OkHttpClient().newCall(
            Request.Builder().url(base + path)
                .method(if (body == null) "GET" else "POST", body?.toRequestBody("application/json".toMediaType())).build(),
        ).execute().use { it.body!!.string() }
        runBlocking {
            session.signInWithEmail("buyer@example.com", null)
            val code = Json.parseToJsonElement(debug("/debug/last-code?email=buyer@example.com")).jsonObject.getValue("code").jsonPrimitive.content
            session.confirmEmail("buyer@example.com", code) { _, _ -> }
        }
        debug("/debug/cards", """{"email":"buyer@example.com","offerId":101,"status":"Issued"}""")
        val service = PurchaseSyncService(
            CashbackApi(api, AuthRepository(api, session)),
            api,
            CashbackAccountCache(File(dir, "cashback.json")),
            CashbackPreferences(prefs),
            { session.fetchUser() },
        )
        val vm = CatalogViewModel(
            SettingsProvider(service),
            TaskRefresher(service),
            ClaimService(service, 5),
            AssistantClient(Navigator(), null, null, 16),
            ScrollerPosition(sink),
        )
        fun until(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!condition()) {
                shadowOf(Looper.getMainLooper()).idle()
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(10)
            }
        }
        until { vm.state.value.data.wallet != null && !vm.loadJob.isActive }
        assertTrue(vm.state.value.data.cards.hasIssuedCard)
        val start = vm.state.value.data.wallet!!.balance
        val amount = vm.state.value.data.wallet!!.withdrawalOptions().first()
        // A one-word name is refused on the device: nothing is sent.
        vm.onEvent(WithdrawEvent.Submit(amount, "Иван", "+7 900 123-45-67"))
        assertEquals(false, vm.state.value.busy)
        vm.onEvent(WithdrawEvent.Submit(amount, "Иван Петров", "+7 900 123-45-67"))
        until { vm.state.value.submitted && !vm.state.value.busy && vm.state.value.data.wallet!!.withdrawalPending }
        assertEquals(null, vm.state.value.message)
        assertEquals(0, start.subtract(amount).compareTo(vm.state.value.data.wallet!!.balance))
    }
}
