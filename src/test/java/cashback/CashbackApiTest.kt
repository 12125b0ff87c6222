/*
 * Builds the app's ApiClient against a MockWebServer, with session storage and a DataStore in a
 * temporary directory, and puts CashbackApi on top of it through SessionRepository and
 * AuthRepository. One test queues two JSON replies and reads the two requests back in order. This
 * shows that claiming the daily bonus first fetches the current user and then posts an empty body.
 * The other test decodes and encodes CardDto directly with kotlinx.serialization, without touching
 * the server.
 */
package cashback

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.cashback.dto.CardDto
import app.cashback3.CashbackApi
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import session.AuthRepository
import session.SessionRepository
import session.SessionStore

/** Cashback data layer: the daily-bonus claim through the signed-in session, and flexible int ids in dto. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CashbackApiTest {
    private val server = MockWebServer()
    private lateinit var dir: File
    private lateinit var cashback: CashbackApi

    @Before
    fun setUp() {
        server.start()
        // Each test gets a fresh directory, so the DataStore file starts absent; tearDown deletes
        // the directory again.
        dir = Files.createTempDirectory("cashback").toFile()
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        val api = ApiClient(
            server.url("/").toString(),
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())),
            OkHttpClient(),
        )
        // Events tracked during these tests are discarded; no assertion here reads analytics.
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) {}
        }
        val session = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        cashback = CashbackApi(api, AuthRepository(api, session))
    }

    @After
    fun tearDown() {
        server.shutdown()
        dir.deleteRecursively()
    }

    private fun reply(body: String) {
        // MockWebServer answers requests in the order replies were queued, so each test enqueues
        // them in the order the calls are expected.
        server.enqueue(MockResponse().setResponseCode(200).setBody(body).setHeader("Content-Type", "application/json"))
    }

    @Test
    fun dailyBonusClaimIsAnEmptyPostAfterTheSessionCheck() = runBlocking {
        // Answers the user lookup made before the claim; the second reply answers the claim
        // itself.
        reply("""{"id":3,"anonymous":true}""")
        reply("""{"claimed":true}""")
        cashback.claimDailyBonus()
        // takeRequest returns requests in arrival order, so the first must be the user lookup and
        // the second the claim.
        assertEquals("/v1/users/me", server.takeRequest().path)
        val claim = server.takeRequest()
        assertEquals("/v1/daily-bonus/claim", claim.path)
        assertEquals("POST", claim.method)
        // A bodySize of 0 means the POST carried no body bytes.
        assertEquals(0L, claim.bodySize)
    }

    @Test
    fun offerIdIsReadFromNumberOrStringAndRejectsOtherText() {
        val json = Json { ignoreUnknownKeys = true }
        // A quoted "7" decodes to the int 7, just as the bare number 8 does on the next line.
        assertEquals(7, json.decodeFromString(CardDto.serializer(), """{"offerId":"7","status":"ACTIVE"}""").offerId)
        assertEquals(8, json.decodeFromString(CardDto.serializer(), """{"offerId":8,"status":"ACTIVE"}""").offerId)
        // Encoding writes offerId as a JSON number whichever form it was read from.
        assertEquals("""{"offerId":8,"status":"ACTIVE"}""", json.encodeToString(CardDto.serializer(), CardDto(8, "ACTIVE")))
        // Text that is not a number, such as "x7", must make decoding fail with
        // SerializationException rather than yield some id.
        assertThrows(SerializationException::class.java) {
            json.decodeFromString(CardDto.serializer(), """{"offerId":"x7","status":"ACTIVE"}""")
        }
    }
}
