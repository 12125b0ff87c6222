/*
 * Wires a real PushTokenRegistrar to an ApiClient pointed at a MockWebServer, a DataStore-backed
 * PushTokenStore and a session stub. It stores one registration and then calls unregister. It
 * checks that unregister reports success, sends its request to the unregister path and leaves the
 * store empty. The server, the coroutine scope and the temp directory are all torn down in
 * finally, whatever the assertions do.
 */
package start

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.api.UserApi
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.notifications.PushTokenRegistrar
import app.notifications.PushTokenStore
import app.notify.PushRegistration
import app.notify.StoredRegistration
import app.session.Repository
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import model.Account
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Sign-out first unregisters the stored push token on the server and forgets it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignOutPushTokenTest {
    @Test
    fun unregisterSendsTheStoredTokenAndClearsTheStore() {
        val server = MockWebServer().apply { start() }
        val app: Application = RuntimeEnvironment.getApplication()
        val dir: File = Files.createTempDirectory("signout").toFile()
        // This scope runs DataStore's work, and it is cancelled in finally before the directory
        // holding the file is deleted.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        try {
            val storage = SessionStorage(app)
            // The device id given here matches the one in the stored registration below.
            val api = ApiClient(server.url("/").toString(), DeviceInfo("device-1") { " " }, SessionCookieJar(storage), OkHttpClient())
            val store = PushTokenStore(PreferenceDataStoreFactory.create(scope = scope) { File(dir, "push.preferences_pb") })
            // The registrar needs a Repository; this one has no signed-in user.
            val session = object : Repository {
                override val user: StateFlow<Account?> = MutableStateFlow(null)
                override val currentGeneration = 1L
            }
            val registrar = PushTokenRegistrar(app, session, storage, object : AnalyticsSink { override fun trackEvent(event: AnalyticsEvent) {} }, UserApi(api, 0), store)
            // One 204 response is queued before the call, so the single request that unregister
            // makes gets an empty success.
            server.enqueue(MockResponse().setResponseCode(204))
            runBlocking { store.save(StoredRegistration(PushRegistration("fcm-token-1", "device-1", true, "1.0.0 (1)", "42:real"), 1L)) }

            assertTrue(runBlocking { registrar.unregister() })
            // takeRequest waits up to one second and gives null if no request arrived, which fails
            // the path comparison.
            assertEquals("/v1/push/tokens/unregister", server.takeRequest(1, TimeUnit.SECONDS)?.path)
            assertNull(runBlocking { store.load() })
        } finally {
            server.shutdown()
            scope.cancel()
            dir.deleteRecursively()
        }
    }
}
