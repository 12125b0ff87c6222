/*
 * Tests short-link resolving against a MockWebServer. ShortLinkResolver sits on an ApiClient whose
 * base URL is that server, and each analytics event it emits goes into a list. Each test enqueues
 * canned responses, then checks the returned URL or the ResolveErrorKind of the thrown
 * ResolveException. It also checks the request path the server saw and the outcome parameter of
 * each event. A separate test covers UrlHelper's extraction of the slug from app-scheme and
 * API-host links.
 */
package browser

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.browser.data.ShortLinkResolver
import app.browser3.ResolveErrorKind
import app.browser3.ResolveException
import app.browser3.ResolveSource
import app.browser3.UrlHelper
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShortLinkTest {
    /**
     * Started at construction so its URL exists when the resolver below is built; stop() shuts it
     * down after each test.
     */
    private val server = MockWebServer().apply { start() }
    private val events = mutableListOf<AnalyticsEvent>()
    private val resolver = ShortLinkResolver(
        ApiClient(
            server.url("/").toString(),
            DeviceInfo("device") { null },
            SessionCookieJar(SessionStorage(ApplicationProvider.getApplicationContext<Application>())),
            OkHttpClient(),
        ),
        object : AnalyticsSink { override fun trackEvent(event: AnalyticsEvent) { events += event } },
    )

    @After fun stop() = server.shutdown()

    /**
     * Returns the kind of the ResolveException that resolve must throw. fail() raises an
     * AssertionError, which this catch does not take, so a successful resolve fails the test. The
     * throw after it types the try branch as Nothing, so the expression still yields a
     * ResolveErrorKind.
     */
    private fun failureOf(slug: String): ResolveErrorKind = runBlocking {
        try {
            resolver.resolve(slug, ResolveSource.DEEP_LINK)
            fail("resolved")
            throw AssertionError()
        } catch (e: ResolveException) {
            e.kind
        }
    }

    @Test
    fun shortLinkResolvesThroughTheLinksEndpoint() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"url":"https://www.ozon.ru/product/1","slug":"Ab12"}"""))
        val url = resolver.resolve("Ab12", ResolveSource.DEEP_LINK)
        assertEquals("https://www.ozon.ru/product/1", url)
        // The slug goes into the path, and ResolveSource.DEEP_LINK becomes the source query value
        // deeplink.
        assertEquals("/v1/links/Ab12?source=deeplink", server.takeRequest().path)
        // One event per resolve, carrying the entry point, the outcome and the shop of the target.
        assertEquals(mapOf("entry_point" to "deeplink", "outcome" to "ok", "shop" to "ozon"), events.single().parameters)
    }

    @Test
    fun failuresAreReportedByKind() {
        // Each failureOf call consumes the next queued response: 404 gives NOT_FOUND, 503 gives
        // UNAVAILABLE.
        server.enqueue(MockResponse().setResponseCode(404).setBody("{}"))
        assertEquals(ResolveErrorKind.NOT_FOUND, failureOf("gone"))
        server.enqueue(MockResponse().setResponseCode(503).setBody("{}"))
        assertEquals(ResolveErrorKind.UNAVAILABLE, failureOf("busy"))
        // A target back on the cashback host is not trusted.
        server.enqueue(MockResponse().setBody("""{"url":"https://api.shopapp.example/l/x"}"""))
        assertEquals(ResolveErrorKind.INVALID_TARGET, failureOf("loop"))
        // A malformed slug never reaches the server.
        assertEquals(ResolveErrorKind.INVALID_TARGET, failureOf("bad/slug"))
        // Four resolves but three requests: the malformed slug was rejected before any call, so
        // only the three queued responses were used.
        assertEquals(3, server.requestCount)
        // Every failure still emits one event, in call order, with its kind in lower case as the
        // outcome.
        assertEquals(listOf("not_found", "unavailable", "invalid_target", "invalid_target"), events.map { it.parameters["outcome"] })
    }

    @Test
    fun shortLinkTokensAreReadFromAppAndApiLinks() {
        // Both the app scheme and the API host's /l/ path yield the slug, and any query after it
        // is dropped.
        assertEquals("Ab12", UrlHelper.extractRedirectTarget("shopapp://l/Ab12"))
        assertEquals("Ab12", UrlHelper.extractRedirectTarget("https://api.shopapp.example/l/Ab12?x=1"))
        // The same path on another host gives null, and so does the /l/ path with nothing after
        // it.
        assertNull(UrlHelper.extractRedirectTarget("https://www.ozon.ru/l/Ab12"))
        assertNull(UrlHelper.extractRedirectTarget("shopapp://l/"))
    }
}
