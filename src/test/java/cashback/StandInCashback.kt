package cashback

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.AuthRepository
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/**
 * The cashback ViewModel tests' common set-up: the backend stand-in on a free port, the app's HTTP
 * client, session and cashback repository over it (as the container wires them), and the events
 * the analytics sink received.
 */
class StandInCashback(name: String) {
    val server = StandInServer(0).start()
    val dir: File = Files.createTempDirectory(name).toFile()
    val base = "http://127.0.0.1:${server.port}"
    val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
    val api = ApiClient(base, DeviceInfo("device-1") { null }, SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())), OkHttpClient())
    val events = mutableListOf<AnalyticsEvent>()
    val sink = object : AnalyticsSink {
        override fun trackEvent(event: AnalyticsEvent) {
            synchronized(events) { events += event }
        }
    }
    val session = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))

    /** Built on first use, so a test may sign in first. */
    val service by lazy {
        PurchaseSyncService(
            CashbackApi(api, AuthRepository(api, session)),
            api,
            CashbackAccountCache(File(dir, "cashback.json")),
            CashbackPreferences(prefs),
            { session.fetchUser() },
        )
    }

    fun eventsNamed(name: String) = synchronized(events) { events.filter { it.name.value == name } }

    /** Calls one of the stand-in's debug endpoints (GET, or POST with a JSON [body]). */
    fun debug(path: String, body: String? = null): String = OkHttpClient().newCall(
        Request.Builder().url(base + path)
            .method(if (body == null) "GET" else "POST", body?.toRequestBody("application/json".toMediaType())).build(),
    ).execute().use { it.body!!.string() }

    /** Signs in by email with the one-time code the stand-in issued. */
    fun signIn(email: String) = runBlocking {
        session.signInWithEmail(email, null)
        val code = Json.parseToJsonElement(debug("/debug/last-code?email=$email")).jsonObject.getValue("code").jsonPrimitive.content
        session.confirmEmail(email, code) { _, _ -> }
    }

    /** Earns the auth bonus (200): signs in on every marketplace site of its task, then claims it. */
    fun earnAuthBonus() = runBlocking {
        service.refresh(force = true)
        val task = service.state.value.tasks.single { it.requiredSite() != null }
        service.state.value.sites.forEach { CashbackApi(api, AuthRepository(api, session)).authorizeMarketplaceAccount(task.id!!, it.id, "") }
        service.claimTask(task.id!!)
    }

    /** Runs the main looper until [condition] holds (20 s at most). */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun close() {
        server.stop()
        dir.deleteRecursively()
    }
}
