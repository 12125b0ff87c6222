/*
 * Drives TokenCache.deliver against a MockWebServer and checks both the result it returns and the
 * requests the server saw. Each test builds its own server, a DataStore file in a fresh temp
 * directory and a PushTokenStore over it, so the stored last-sent registration starts empty.
 * tearDown shuts the server, cancels the DataStore scope and deletes the directory. Responses must
 * be enqueued before delivering, and paths reads the recorded requests back in arrival order, so
 * the assertions compare whole request sequences.
 */
package notify

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.api.UserApi
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.notifications.PushTokenStore
import app.notify.PushRegistration
import app.notify.RegistrationResult
import app.notify.StoredRegistration
import app.notify.TokenCache
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Push-token registration: sent once, not again within 7 days, resent after that or for a new owner. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTokenDeliveryTest {
    /**
     * Started at construction so that server.url can be read when api is built two lines below.
     */
    private val server = MockWebServer().apply { start() }
    private val app: Application = RuntimeEnvironment.getApplication()
    private val api = ApiClient(server.url("/").toString(), DeviceInfo("device-1") { " " }, SessionCookieJar(SessionStorage(app)), OkHttpClient())
    private val dir: File = Files.createTempDirectory("push").toFile()
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The DataStore works on scope, and tearDown cancels it before the directory holding its file
     * is removed.
     */
    private val store = PushTokenStore(PreferenceDataStoreFactory.create(scope = scope) { File(dir, "push.preferences_pb") })
    private val cache = TokenCache(UserApi(api, 0), store)

    @After
    fun tearDown() {
        server.shutdown()
        scope.cancel()
        dir.deleteRecursively()
    }

    /**
     * Only the owner varies between registrations, so the tests isolate how the owner and the
     * stored send time decide whether anything is sent.
     */
    private fun registration(owner: String) = PushRegistration("fcm-token-1", "device-1", true, "1.0.0 (1)", owner)

    /**
     * Passes 1L and a lambda that also returns 1L, the matching pair the second test calls a
     * current generation; that test gets STALE by making the lambda return 2L instead.
     */
    private fun deliver(reg: PushRegistration) = runBlocking { cache.deliver(reg, 1L) { 1L } }

    /**
     * Waits up to a second for each request and yields null for one that never came, so a missing
     * request fails the list comparison instead of blocking.
     */
    private fun paths(count: Int) = List(count) { server.takeRequest(1, TimeUnit.SECONDS)?.path }

    @Test
    fun registeredOnceThenSkippedWithinSevenDaysAndResentAfter() {
        repeat(3) { server.enqueue(MockResponse().setResponseCode(204)) }
        val reg = registration("42:real")

        assertEquals(RegistrationResult.DELIVERED, deliver(reg))
        assertEquals(RegistrationResult.SKIPPED, deliver(reg))
        assertEquals(listOf("/v1/push/tokens"), paths(1))
        // The short poll returning null shows that the SKIPPED call sent no request.
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS))

        // Sent eight days ago: due again.
        runBlocking { store.save(StoredRegistration(reg, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8))) }
        // Exactly one more request, to the tokens path only: the owner is unchanged, so no
        // unregister precedes it.
        assertEquals(RegistrationResult.DELIVERED, deliver(reg))
        assertEquals(listOf("/v1/push/tokens"), paths(1))
    }

    @Test
    fun aNewOwnerUnregistersTheOldTokenFirstAndAStaleGenerationSendsNothing() {
        repeat(3) { server.enqueue(MockResponse().setResponseCode(204)) }
        assertEquals(RegistrationResult.DELIVERED, deliver(registration("42:anonymous")))
        assertEquals(RegistrationResult.DELIVERED, deliver(registration("42:real")))
        // Changing the owner from 42:anonymous to 42:real sends unregister first and then the new
        // registration, after the first registration's request.
        assertEquals(listOf("/v1/push/tokens", "/v1/push/tokens/unregister", "/v1/push/tokens"), paths(3))
        // The store now holds the new owner, which later deliveries are compared against.
        assertEquals("42:real", runBlocking { store.load() }?.registration?.owner)

        // The lambda returns 2L while 1L is passed, so the result is STALE and, as the next
        // assertion shows, no request goes out.
        assertEquals(RegistrationResult.STALE, runBlocking { cache.deliver(registration("7:real"), 1L) { 2L } })
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS))
    }
}
