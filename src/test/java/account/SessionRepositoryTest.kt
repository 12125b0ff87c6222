package account

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.ApiException
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import session.SessionRepository
import session.SessionStore

/** Session job: sign-in by email code, a wrong code, sign-out and 401 recovery against a played server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionRepositoryTest {
    private val server = MockWebServer()
    private val events = mutableListOf<AnalyticsEvent>()
    private lateinit var dir: File
    private lateinit var store: SessionStore
    private lateinit var repo: SessionRepository

    @Before
    fun setUp() {
        server.start()
        dir = Files.createTempDirectory("session").toFile()
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        store = SessionStore(prefs)
        val api = ApiClient(
            server.url("/").toString(),
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())),
            OkHttpClient(),
        )
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) { events += event }
        }
        repo = SessionRepository(api, store, sink, PurchaseFlowRepository(prefs))
    }

    @After
    fun tearDown() {
        server.shutdown()
        dir.deleteRecursively()
    }

    private fun reply(code: Int, body: String, vararg headers: Pair<String, String>) {
        val response = MockResponse().setResponseCode(code).setBody(body).setHeader("Content-Type", "application/json")
        headers.forEach { response.addHeader(it.first, it.second) }
        server.enqueue(response)
    }

    private fun guest(id: Int) = reply(200, """{"id":$id,"anonymous":true}""", "Set-Cookie" to "sid=guest$id; Path=/")

    /** On a first start /me has no session to answer for, so the repository signs in anonymously. */
    private fun firstStart(id: Int) {
        reply(401, """{"type":"unauthorized"}""")
        guest(id)
    }

    @Test
    fun emailCodeSignInReplacesTheGuest() = runBlocking {
        firstStart(5)
        assertTrue(repo.currentUser().isAnonymous)
        assertEquals("/v1/users/me", server.takeRequest().path)
        assertEquals("/v1/users/signin/anonym", server.takeRequest().path)

        reply(200, """{"email":"a@b.ru","codeLength":6,"newCodeCanBeRequestedAfter":"2030-01-01T10:00:00+03:00"}""")
        val pending = repo.signInWithEmail("a@b.ru", "SPRING")
        assertEquals(6, pending.codeLength)
        val codeRequest = server.takeRequest()
        assertEquals("/v1/users/signin/email", codeRequest.path)
        assertEquals("sid=guest5", codeRequest.getHeader("Cookie"))

        reply(200, """{"id":9,"email":"a@b.ru","anonymous":false}""", "Set-Cookie" to "sid=user9; Path=/")
        val account = repo.confirmEmail("a@b.ru", "123456") { _, _ -> }
        val confirm = server.takeRequest()
        assertEquals("/v1/users/signin/email/confirm", confirm.path)
        val body = Json.parseToJsonElement(confirm.body.readUtf8()).jsonObject
        assertEquals("123456", body["code"]!!.jsonPrimitive.content)
        // The promo code entered with the email goes along with the code.
        assertEquals("SPRING", body["promoCode"]!!.jsonPrimitive.content)
        assertEquals(9, account.id)
        assertFalse(repo.user.value!!.isAnonymous)
        assertEquals(5 to 9, store.getPendingGuest())
        assertTrue(store.getWasReal())
        // The purchase pipeline moves the guest's data to the account once.
        assertEquals(5, repo.takeGuestAccountId(9))
        repo.migrateAccount(5, 9)
        assertNull(repo.takeGuestAccountId(9))
    }

    @Test
    fun wrongCodeFailsWithItsMessageAndKeepsTheGuest() = runBlocking {
        firstStart(5)
        repo.currentUser()
        reply(400, """{"type":"otp-invalid"}""")
        try {
            repo.confirmEmail("a@b.ru", "000000") { _, _ -> }
            fail("a wrong code must fail")
        } catch (e: ApiException) {
            assertEquals("otp-invalid", e.code)
            assertEquals("Неверный код. Проверьте код из письма и попробуйте снова.", e.message)
        }
        assertTrue(repo.user.value!!.isAnonymous)
        assertFalse(repo.authTransitionInFlight)
    }

    @Test
    fun signOutReturnsToAnAnonymousSession() = runBlocking {
        reply(200, """{"id":9,"email":"a@b.ru","anonymous":false}""", "Set-Cookie" to "sid=user9; Path=/")
        repo.confirmEmail("a@b.ru", "123456") { _, _ -> }
        server.takeRequest()

        reply(204, "")
        repo.signOut()
        assertEquals("/v1/users/signout", server.takeRequest().path)
        assertNull(repo.user.value)
        assertFalse(store.getWasReal())

        firstStart(11)
        val account = repo.currentUser()
        // The signed-out user's cookie is gone.
        assertNull(server.takeRequest().getHeader("Cookie"))
        assertEquals("/v1/users/signin/anonym", server.takeRequest().path)
        assertTrue(account.isAnonymous)
        assertEquals(11, account.id)
    }

    @Test
    fun rejectedGuestTokenIsReplacedByANewGuest() = runBlocking {
        firstStart(5)
        repo.currentUser()
        guest(6)
        assertTrue(repo.ensureSession(repo.currentGeneration))
        assertEquals(6, repo.user.value!!.id)
        assertTrue(events.any { it.name.name == "ANON_PROFILE_LOST" })
    }

    @Test
    fun staleGuestRequestStandsOnceARealAccountSignedIn() = runBlocking {
        firstStart(5)
        repo.currentUser()
        val guestGeneration = repo.currentGeneration
        reply(200, """{"id":9,"email":"a@b.ru","anonymous":false}""", "Set-Cookie" to "sid=user9; Path=/")
        repo.confirmEmail("a@b.ru", "123456") { _, _ -> }
        // A 401 to a request sent under the guest token: the signed-in account is valid, no new sign-in.
        assertTrue(repo.ensureSession(guestGeneration))
        assertEquals(9, repo.user.value!!.id)
        assertFalse(repo.user.value!!.isAnonymous)
        assertEquals(3, server.requestCount)
    }

    @Test
    fun rejectedRealAccountExpiresAndNeedsSignIn() = runBlocking {
        reply(200, """{"id":9,"email":"a@b.ru","anonymous":false}""")
        repo.confirmEmail("a@b.ru", "123456") { _, _ -> }
        val generation = repo.currentGeneration
        assertFalse(repo.ensureSession(generation))
        assertNull(repo.user.value)
        // A 401 of a stale generation changes nothing.
        assertFalse(repo.expireIfCurrent(generation - 1))
        // No anonymous session replaces the expired account: a rejected /me stays a 401.
        reply(401, """{"type":"unauthorized"}""")
        try {
            repo.currentUser()
            fail("an expired real account must not fall back to a guest")
        } catch (e: ApiException) {
            assertEquals(401, e.statusCode)
        }
        assertEquals(2, server.requestCount)
    }
}
