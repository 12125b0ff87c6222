/*
 * Checks the agent HTTP client against a local MockWebServer. Each test queues canned responses,
 * calls client methods, then reads the recorded requests back to check the method, path and JSON
 * body. The ApiClient is given the server's root URL, so the recorded paths are the ones the
 * client builds. Requests are taken back in the order they were sent.
 */
package assistant

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.assistant2.AgentClient
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgentClientTest {
    /**
     * Started while the field initializes, so its port and URL are fixed before the client below
     * is built from them.
     */
    private val server = MockWebServer().apply { start() }
    private val client = AgentClient(
        ApiClient(
            server.url("/").toString(),
            DeviceInfo("device") { null },
            SessionCookieJar(SessionStorage(ApplicationProvider.getApplicationContext<Application>())),
            OkHttpClient(),
        ),
    )

    /**
     * JUnit makes a new instance, and so a new server, for each test; shutting it down after each
     * test frees its port.
     */
    @After fun stop() = server.shutdown()

    @Test
    fun suggestionsKeepFourNonBlankStrings() = runBlocking {
        // The list holds a blank string, a number and five usable strings. The blank and the
        // number are dropped, and of a, b, c, d and e only the first four are kept.
        server.enqueue(MockResponse().setBody("""{"suggestions":["a"," ",1,"b","c","d","e"]}"""))
        val suggestions = client.fetchSuggestions("https://www.ozon.ru/product/x-123456/", "Товар")
        assertEquals(listOf("a", "b", "c", "d"), suggestions)
        // takeRequest waits until the client's request has been recorded. The title must reach the
        // body unchanged.
        val request = server.takeRequest()
        assertEquals("/v1/agent/suggestions", request.path)
        val body = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
        assertEquals("Товар", body["title"]!!.jsonPrimitive.content)
    }

    @Test
    fun stopAndClarificationAnswerArePosted() = runBlocking {
        // One 204 for each call, in call order: the stop request is sent first, then the answer.
        server.enqueue(MockResponse().setResponseCode(204))
        server.enqueue(MockResponse().setResponseCode(204))
        client.stopRun("r1")
        client.submitAnswer("r1", "q1", "до 5000")
        val stop = server.takeRequest()
        assertEquals("POST /v1/agent/stop", "${stop.method} ${stop.path}")
        assertEquals("r1", Json.parseToJsonElement(stop.body.readUtf8()).jsonObject["run_id"]!!.jsonPrimitive.content)
        // The second recorded request is the answer post. Only its question id and a non-blank
        // answer are checked here.
        val answer = Json.parseToJsonElement(server.takeRequest().body.readUtf8()).jsonObject
        assertEquals("q1", answer["question_id"]!!.jsonPrimitive.content)
        assertFalse(answer["answer"]!!.jsonPrimitive.content.isBlank())
    }
}
