/*
 * Posts web messages straight into three WebMessageListener objects and checks what each passes
 * on. WindowLinkListener reports through its opened and dropped callbacks, ShopMessageListener
 * reports detected shops, and the third leaves entries in ScriptBridge.registry. Each test makes
 * WebViews that have loaded a chosen URL. It then calls onPostMessage with the message, its
 * origin, whether it came from the main frame, and a reply proxy that discards everything.
 */
package browser

import android.app.Application
import android.net.Uri
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import app.cashback.model.KnownApp
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.scripts.ScriptLookup
import app.scripts.ScriptStore
import app.scripts.ScriptUpdater
import app.webview.WindowLinkListener
import bridge.ScriptBridge
import com.my.tracker.obfuscated.h4_2
import listeners.ShopMessageListener
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shopdetect.ShopStateHolder

/** Jobs 5 and 10: what the tab pages post to the app (new-window links, Ozon sign-in, payment frames). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PageMessagesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Replies are discarded; no test checks what a listener sends back.
     */
    private val reply = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) {}
        override fun postMessage(message: ByteArray) {}
    }

    /**
     * Under Robolectric the view loads nothing; it only reports this URL as its current one.
     */
    private fun view(url: String) = WebView(context).apply { loadUrl(url) }

    @Test
    fun newWindowLinksOpenInTheTabAndDroppedPopupsAreReported() {
        val opened = ArrayList<Any?>()
        val dropped = ArrayList<String>()
        // The first callback receives followed links, the second a tag for each dropped pop-up.
        val listener = WindowLinkListener({ opened += it }, { dropped += it })
        val page = view("https://shop.example/")
        fun post(data: String, origin: String, top: Boolean) =
            listener.onPostMessage(page, WebMessageCompat(data), Uri.parse(origin), top, reply)

        // A link posted from the main frame of a web origin is opened as is.
        post("""{"url":"https://shop.example/item"}""", "https://shop.example", true)
        // The app's own hosts are only followed as short links.
        post("""{"url":"https://api.shopapp.example/v1/me"}""", "https://shop.example", true)
        post("""{"url":"https://api.shopapp.example/l/abc123"}""", "https://shop.example", true)
        // Pages that are not web pages post nothing the app acts on.
        post("""{"url":"https://shop.example/x"}""", "file:///sdcard/x.html", true)
        // The expected tag lower-cases the origin host and drops the hyphen, exclamation mark and
        // case from the value, giving pay.example and popup.
        post("""{"dropped":"Pop-Up!"}""", "https://Pay.Example", false)
        // An empty dropped value produces no tag.
        post("""{"dropped":""}""", "https://pay.example", false)

        // Only the shop link and the short link survive, in the order they were posted.
        assertEquals(listOf("https://shop.example/item", "https://api.shopapp.example/l/abc123"), opened)
        assertEquals(listOf("window_open_dropped:pay.example:popup"), dropped)
    }

    @Test
    fun ozonSignInDetectsTheShopWithItsAccount() {
        // The analytics sink discards events; only the detection callback is checked.
        val state = ShopStateHolder(context, object : analytics.AnalyticsSink { override fun trackEvent(event: analytics.AnalyticsEvent) {} })
        val detected = ArrayList<Pair<KnownApp, String>>()
        // Each detection appends the shop and its account id.
        val listener = ShopMessageListener(11, state) { shop, account -> detected += shop to account }
        // logged_in is a number here: 1 counts as signed in and 0 as signed out.
        val message = WebMessageCompat("""{"type":"login_state","logged_in":1,"account_id":"77"}""")

        // This call detects a shop: the view shows an ozon.ru page, the origin is ozon.ru and the
        // message came from the main frame.
        listener.onPostMessage(view("https://www.ozon.ru/my/main"), message, Uri.parse("https://www.ozon.ru"), true, reply)
        // Another site, a frame, or a signed-out state detect nothing.
        listener.onPostMessage(view("https://shop.example/"), message, Uri.parse("https://www.ozon.ru"), true, reply)
        listener.onPostMessage(view("https://www.ozon.ru/"), message, Uri.parse("https://www.ozon.ru"), false, reply)
        listener.onPostMessage(
            view("https://www.ozon.ru/"), WebMessageCompat("""{"type":"login_state","logged_in":0}"""),
            Uri.parse("https://www.ozon.ru"), true, reply,
        )

        // Exactly one detection, from the first message.
        assertEquals(listOf(KnownApp.OZON to "77"), detected)
    }

    @Test
    fun paymentFramesAreKeptPerTabAndMerchant() {
        val store = ScriptStore(context)
        // ScriptBridge needs a ScriptLookup, which in turn needs an updater built over an
        // ApiClient.
        val api = ApiClient("http://localhost/", DeviceInfo("device") { null }, SessionCookieJar(SessionStorage(context)), OkHttpClient())
        val bridge = ScriptBridge(ScriptLookup(store, ScriptUpdater(store, api, emptyMap())))
        val page = view("https://www.lamoda.ru/checkout/")
        // Maps the view to its tab, so registry entries can be keyed by tab id.
        bridge.tabsByView[page] = "tab-1"
        val listener = h4_2(19, bridge)

        // Both messages come from the same origin, so they fill one frame: the first sets amount
        // and processing, and the second adds the order id and success.
        listener.onPostMessage(page, WebMessageCompat("""{"amount":"1990.00","processing":true}"""), Uri.parse("https://yoomoney.ru"), false, reply)
        listener.onPostMessage(page, WebMessageCompat("""{"orderId":"A-1","success":true}"""), Uri.parse("https://yoomoney.ru"), false, reply)
        // Frames of other parties are not payment providers.
        listener.onPostMessage(page, WebMessageCompat("""{"amount":"5"}"""), Uri.parse("https://ads.example"), false, reply)

        val frame = bridge.registry.entries.getValue("tab-1" to "www.lamoda.ru")
        // A single entry: the second message merged into the first, and the ads.example message
        // added nothing.
        assertEquals(1, bridge.registry.entries.size)
        assertEquals("yoomoney.ru", frame.aggregatorHost)
        assertEquals("1990.00", frame.amount)
        assertEquals("A-1", frame.orderId)
        assertTrue(frame.processing && frame.success)
    }
}
