/*
 * Checks BrowserFirebaseMessagingService under Robolectric: a data message becomes a posted
 * notification, and a new push token is sent to the server once. The service takes its coroutine
 * scope, PushTokenRegistrar and NotificationDisplayer from the providers of PushTestApp, which
 * read the parts map. For that reason service() fills the map before creating the service.
 * Registration goes through ApiClient to a MockWebServer. PushTokenStore keeps its state in a
 * DataStore file in a temporary directory.
 */
package notify

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.api.UserApi
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.notifications.NotificationDisplayer
import app.notifications.PushTokenRegistrar
import app.notifications.PushTokenStore
import app.notifications.ReminderEntryPoint
import app.session.Repository
import app.util.ValueSupplier
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import model.Account
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.misaria.android.shared.notifications.data.BrowserFirebaseMessagingService

/** The application hands the service its container; here a container of the three parts it takes. */
class PushTestApp : Application(), ValueSupplier, ReminderEntryPoint {
    /**
     * lateinit, so any provider read before service() fills the map throws.
     */
    lateinit var parts: Map<String, Any>
    override val scopeProvider = Provider { parts["scope"] }
    /**
     * No "scheduler" entry is put in the map, so this provider yields null in these tests.
     */
    override val reminderSchedulerProvider = Provider { parts["scheduler"] }
    override val pushTokenRegistrarProvider = Provider { parts["registrar"] }
    override val notificationDisplayerProvider = Provider { parts["displayer"] }
    /**
     * get returns the application itself as the supplied value.
     */
    override fun get(): Any = this
}

/** BrowserFirebaseMessagingService: a data message is shown, a new token is registered once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PushTestApp::class)
class PushServiceTest {
    private val app = RuntimeEnvironment.getApplication() as PushTestApp
    /**
     * The server starts in the initializer, so its URL is ready before any test builds the
     * ApiClient.
     */
    private val server = MockWebServer().apply { start() }
    private val dir: File = Files.createTempDirectory("push").toFile()
    /**
     * Scope for the DataStore only; it is cancelled in tearDown.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // The service's own scope, apart from the DataStore's, so its launches can be awaited.
    private val job = SupervisorJob()
    private val session = object : Repository {
        // The registrar gets this fixed account and generation 1.
        override val user: StateFlow<Account?> = MutableStateFlow(Account(42, "a@b.c", null, false))
        override val currentGeneration = 1L
    }
    private val sink = object : AnalyticsSink {
        override fun trackEvent(event: AnalyticsEvent) {}
    }

    private fun service(): BrowserFirebaseMessagingService {
        val storage = SessionStorage(app)
        // The base URL is the mock server's root, so recorded request paths are the client's own,
        // such as /v1/push/tokens.
        val api = ApiClient(server.url("/").toString(), DeviceInfo("device-1") { " " }, SessionCookieJar(storage), OkHttpClient())
        // The token store is kept in a file, so the second onNewToken in a test sees what the
        // first one stored.
        val store = PushTokenStore(PreferenceDataStoreFactory.create(scope = scope) { File(dir, "push.preferences_pb") })
        app.parts = mapOf(
            "scope" to CoroutineScope(Dispatchers.IO + job),
            "registrar" to PushTokenRegistrar(app, session, storage, sink, UserApi(api, 0), store),
            "displayer" to NotificationDisplayer(app, sink),
        )
        // create() drives the service through onCreate before it is returned.
        return Robolectric.buildService(BrowserFirebaseMessagingService::class.java).create().get()
    }

    @After
    fun tearDown() {
        server.shutdown()
        scope.cancel()
        // Cancelling job stops any launch of the service still running.
        job.cancel()
        dir.deleteRecursively()
    }

    @Test
    fun dataMessageIsPostedAsANotification() {
        // The displayer needs a resolvable launcher activity to build the tap intent.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            launch,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app.packageName; name = "Launcher" } },
        )
        // All content travels in the data map: kind, title, body and link.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .setData(mapOf("kind" to "daily_bonus", "title" to "Бонус", "body" to "Заберите", "link" to "shopperapp://cashback"))
            .build()

        service().onMessageReceived(message)

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // One message posts one notification, with its title and body taken from the data.
        assertEquals(1, posted.size)
        assertEquals("Бонус", posted[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Заберите", posted[0].extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun newTokenIsRegisteredOnceAndANewerTokenAgain() {
        // One 204 answer is queued for each registration the test expects: fcm-1 and fcm-2.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(204)) }
        val service = service()
        fun newToken(token: String) {
            service.onNewToken(token)
            // Joining every child of job waits for the registration the service launched, so the
            // server checks below do not race it.
            runBlocking { job.children.toList().joinAll() }
        }

        newToken("fcm-1")
        // takeRequest waits up to one second and returns null if nothing arrived, which the !!
        // turns into a failure.
        val first = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("/v1/push/tokens", first.path)
        val body = first.body.readUtf8()
        // The body is passed as the failure message, so a mismatch shows what was sent.
        assertTrue(body, body.contains("\"token\":\"fcm-1\""))

        // The same token within 7 days is not sent again; a rotated one is.
        newToken("fcm-1")
        // A null after 100 ms means the repeated token caused no request.
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS))
        newToken("fcm-2")
        // The rotated token is sent and uses the second queued response.
        assertTrue(server.takeRequest(1, TimeUnit.SECONDS)!!.body.readUtf8().contains("fcm-2"))
    }
}
