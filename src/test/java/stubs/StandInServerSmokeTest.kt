package stubs

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import stubs.server.StandInServer

/** Starts the backend stand-in on a free port and signs in with an email code, as a guest first. */
class StandInServerSmokeTest {
    private lateinit var server: StandInServer
    private val cookies = ConcurrentHashMap<String, Cookie>()
    private val client = OkHttpClient.Builder().cookieJar(object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = cookies.forEach { this@StandInServerSmokeTest.cookies[it.name] = it }
        override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies.values.filter { it.expiresAt > System.currentTimeMillis() }
    }).build()

    @Before
    fun start() {
        server = StandInServer(0).start()
    }

    @After
    fun stop() = server.stop()

    private fun call(method: String, path: String, body: String? = null): Pair<Int, String> {
        val request = Request.Builder().url("http://127.0.0.1:${server.port}$path")
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        return client.newCall(request).execute().use { it.code to it.body!!.string() }
    }

    @Test
    fun signsInWithEmailCode() {
        assertEquals(200, call("POST", "/v1/users/signin/anonym", "").first)
        assertEquals(200, call("POST", "/v1/users/signin/email", """{"email":"buyer@example.com"}""").first)
        val code = Json.parseToJsonElement(call("GET", "/debug/last-code?email=buyer@example.com").second)
            .jsonObject.getValue("code").jsonPrimitive.content
        assertEquals(400, call("POST", "/v1/users/signin/email/confirm", """{"email":"buyer@example.com","code":"x$code"}""").first)
        val confirmed = call("POST", "/v1/users/signin/email/confirm", """{"email":"buyer@example.com","code":"$code"}""")
        assertEquals(200, confirmed.first)
        val me = Json.parseToJsonElement(call("GET", "/v1/users/me").second).jsonObject
        assertEquals("buyer@example.com", me.getValue("email").jsonPrimitive.content)
        assertFalse(me.getValue("anonymous").jsonPrimitive.boolean)
    }
}
