package cashback

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.content.pm.PackageInfo
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.assistant2.AgentClient
import app.cashback3.AppFingerprintPreferences
import app.cashback3.SessionReporter
import app.cashback3.Tab
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/** Job 23: the installed bank-apps report, built as the container builds it, sent to the stand-in once until forced. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InstalledAppsReportTest {
    private val server = StandInServer(0).start()
    private val dir: File = Files.createTempDirectory("apps").toFile()

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    @Test
    fun reportMarksInstalledAppsAndIsResentOnlyWhenForced() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "ru.ozon.app.android" })
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        val sink = object : AnalyticsSink { override fun trackEvent(event: AnalyticsEvent) {} }
        val storage = SessionStorage(app)
        val api = ApiClient("http://127.0.0.1:${server.port}/", DeviceInfo(storage.installationId) { null }, SessionCookieJar(storage), OkHttpClient())
        val session = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        val reporter = SessionReporter(session, Tab(app), storage, AgentClient(api), AppFingerprintPreferences(prefs), sink)

        reporter.sendSessionReport(false)
        val user = server.state.users.values.single()
        val installed = user.installedApps!!.toString()
        val ozon = (user.installedApps as kotlinx.serialization.json.JsonArray).map { it as JsonObject }.single { it["scheme"]!!.jsonPrimitive.content == "ozon" }
        assertEquals("true", ozon["installed"]!!.jsonPrimitive.content)

        user.installedApps = null
        reporter.sendSessionReport(false)
        assertNull(user.installedApps)
        reporter.sendSessionReport(true)
        assertEquals(installed, user.installedApps.toString())
    }
}
