package account

import app.api.UserApi
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.ApiException
import app.network.EmptyBodyException
import app.network.SessionCookieJar
import app.network.SessionStorage
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The HTTP client the account jobs run on: error texts, stale session cookies, the promo-code check. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiClientTest {
    private val server = MockWebServer().apply { start() }
    private val jar = SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication()))
    private val api = ApiClient(server.url("/").toString(), DeviceInfo("device-1") { " " }, jar, OkHttpClient())

    @After
    fun tearDown() = server.shutdown()

    private fun json(code: Int, body: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    @Test
    fun errorBodyBecomesApiExceptionWithTheCodesMessage() = runBlocking {
        server.enqueue(json(400, """{"type":"otp-invalid","message":"Неверный код"}"""))
        server.enqueue(json(422, """{"type":"invalid-input","details":[{"target":"email","message":"Неверный адрес"},{"target":"x","message":" "}]}"""))
        server.enqueue(json(200, "not json"))
        try {
            api.sendRequest("/v1/users/signin/email/confirm", "POST")
            fail()
        } catch (e: ApiException) {
            assertEquals("Неверный код. Проверьте код из письма и попробуйте снова.", e.message)
        }
        try {
            api.sendRequest("/v1/users/signin/email", "POST")
            fail()
        } catch (e: ApiException) {
            assertEquals("Неверный адрес", e.message)
        }
        try {
            api.sendRequest("/v1/users/me")
            fail()
        } catch (_: EmptyBodyException) {
        }
        val request = server.takeRequest()
        assertEquals("device-1", request.getHeader("X-Device-Id"))
        // A blank AppMetrica id is left out.
        assertNull(request.getHeader("X-AppMetrica-Device-Id"))
    }

    @Test
    fun responseOfAnOlderSessionGenerationCannotSetTheCookie() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                // The session changes while this request is on its way.
                "/v1/users/signin/anonym" -> {
                    jar.nextGeneration()
                    json(200, "{}").addHeader("Set-Cookie", "sid=old; Path=/")
                }
                else -> json(200, "{}")
            }
        }
        api.sendRequest("/v1/users/signin/anonym", "POST")
        api.sendRequest("/v1/users/me")
        server.takeRequest()
        assertNull(server.takeRequest().getHeader("Cookie"))
    }

    @Test
    fun promoCodeCheckQuotesTheAmount() = runBlocking {
        val users = UserApi(api, 0)
        server.enqueue(json(200, """{"code":"START","amount":100}"""))
        server.enqueue(json(422, """{"type":"promo-code-not-found"}"""))
        val quote = users.signInWithPromoCode("WELCOME")
        assertEquals(BigDecimal(100), quote.amount)
        assertEquals("START", quote.tariffCode)
        try {
            users.signInWithPromoCode("NOPE")
            fail()
        } catch (e: ApiException) {
            assertEquals("promo-code-not-found", e.code)
        }
        assertEquals("/v1/users/signin/promo-code", server.takeRequest().path)
    }
}
