/*
 * Feeds login script results to LoginCheckCallback.onReceiveValue and checks what reaches the
 * login callback and what the LoginStore reports to analytics. A result counts only while
 * store.webViews still maps the view to the check's tab id and the check's url is still the page.
 * A logged-in result with an account calls back every time, but the same state is reported to
 * analytics once.
 */
package browser

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.app.Application
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.cashback.model.KnownApp
import app.webview.LoginCheckCallback
import login.LoginStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 11: what the login/<market>.js result does once it comes back from the page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginCheckTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val events = mutableListOf<AnalyticsEvent>()
    /**
     * Events the store tracks are collected here so the tests can assert on them.
     */
    private val store = LoginStore(context, object : AnalyticsSink {
        override fun trackEvent(event: AnalyticsEvent) { events += event }
    })
    private val logins = mutableListOf<Pair<KnownApp, String>>()
    private val page = "https://www.wildberries.ru/lk"
    /**
     * The view is loaded with the same page the checks use by default, so only an explicit other
     * url looks like navigation.
     */
    private val view = WebView(context).apply { loadUrl(page) }

    /**
     * By default the check uses the view's page and tab 7. Each logged-in result appends its shop
     * and account to logins.
     */
    private fun check(url: String? = page, tabId: Int? = 7) =
        LoginCheckCallback(KnownApp.WB, view, store, tabId, url) { app, id -> logins += app to id }

    @Test
    fun loggedInResultReachesTheCallbackEveryTimeAndAnalyticsOnce() {
        // The view must be mapped to tab 7, the tab the check was made for, or its results are
        // dropped.
        store.webViews[view] = 7
        check().onReceiveValue("""{"loggedIn":true,"accountId":"42"}""")
        // A script that returns JSON.stringify(...) comes back as a JSON string.
        check().onReceiveValue("\"{\\\"loggedIn\\\":true,\\\"accountId\\\":\\\"42\\\"}\"")
        assertEquals(listOf(KnownApp.WB to "42", KnownApp.WB to "42"), logins)
        assertEquals(1, events.size)
        // has_account_id only records that an accountId was present; the id itself is not among
        // the parameters.
        assertEquals(mapOf("shop" to "wb", "is_logged_in" to true, "has_account_id" to true), events[0].parameters)
    }

    @Test
    fun loggedOutIsReportedWithoutCallback() {
        store.webViews[view] = 7
        check().onReceiveValue("""{"loggedIn":false}""")
        assertEquals(emptyList<Any>(), logins)
        assertEquals(mapOf("shop" to "wb", "is_logged_in" to false, "has_account_id" to false), events.single().parameters)
    }

    @Test
    fun staleOrMalformedResultsAreDropped() {
        store.webViews[view] = 8
        check().onReceiveValue("""{"loggedIn":true,"accountId":"1"}""") // view now belongs to tab 8
        store.webViews[view] = 7
        check(url = "https://www.wildberries.ru/").onReceiveValue("""{"loggedIn":true}""") // navigated away
        // A WebView script that yields nothing comes back as the literal "null", which is dropped.
        check().onReceiveValue("null")
        // loggedIn must be a JSON boolean; a string makes the result malformed.
        check().onReceiveValue("""{"loggedIn":"yes"}""")
        assertEquals(emptyList<Any>(), logins)
        assertEquals(emptyList<Any>(), events)
    }
}
