package browser

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.billing.PurchaseSyncer
import app.billing.RepositoryHolder
import app.celebration.EventBus
import app.celebration.Fire
import app.purchase.CoreModule
import app.purchase.PageSync
import app.purchase.PurchaseDatabase
import app.purchase.PurchaseFlowRepository
import app.purchase.PurchaseReportSync
import app.purchase.PurchaseRepository
import app.repo.RepositoryView
import app.scripts.ScriptLookup
import app.scripts.ScriptStore
import app.scripts.ScriptUpdater
import app.webview.ShoppingWebTracker
import app.webview.TrackerGate
import bridge.ScriptBridge
import cashback.StandInCashback
import java.time.Clock
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import purchases.PendingPurchaseQueue
import rewards.ClaimService
import rewards.SettingsProvider
import rewards.TaskRepositoryHolder
import session.AuthRepository
import shopdetect.ShopStateHolder

/**
 * Job 10: a marketplace page in a tab is scanned with its bundled purchase-scan script, the paid
 * order it shows lands in the account's purchase records; the shop's login check (job 11) finds it signed
 * in, and it shows as connected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShoppingTrackerTest {
    private val backend = StandInCashback("tracker")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = Room.inMemoryDatabaseBuilder(app) { PurchaseDatabase() }.allowMainThreadQueries().build()

    @After fun close() { runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }; db.close(); backend.close() }

    @Test
    fun paidOrderPageIsReportedAndTheShopConnected() {
        val guest = runBlocking { backend.session.fetchUser().also { backend.service.refresh(force = true) } }
        val records = PageSync(db.records(), CoreModule(app))
        val congrats = PendingPurchaseQueue()
        val sync = PurchaseReportSync(backend.session, records, PurchaseRepository(backend.session, AuthRepository(backend.api, backend.session)),
            backend.service, Clock.systemUTC(), PurchaseFlowRepository(backend.prefs), congrats, ClaimService(backend.service), backend.sink)
        val store = ScriptStore(app)
        val scripts = ScriptLookup(store, ScriptUpdater(store, backend.api, emptyMap()))
        val celebration = EventBus()
        // As provider 41 builds it.
        val tracker = ShoppingWebTracker(scripts, PurchaseSyncer(sync), RepositoryHolder(sync), PurchaseSyncer(sync), ScriptBridge(scripts),
            RepositoryView(backend.session, 0), ShopStateHolder(app, backend.sink), TrackerGate(backend.prefs), TaskRepositoryHolder(backend.service),
            TaskRepositoryHolder(backend.service), SettingsProvider(backend.service), celebration, backend.sink, scope)

        val view = WebView(Robolectric.buildActivity(Activity::class.java).setup().get())
        (view.context as Activity).setContentView(view)
        val url = "https://www.wildberries.ru/lk/order/confirmed"
        // What the tab's client reports of one page load.
        tracker.onPageStarted(view, "tab-1")
        view.loadUrl(url)
        tracker.onPageCommitted(view, url)
        tracker.onPageFinished(view, url)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(store.resolve("purchase-scan-wildberries"), shadowOf(view).lastEvaluatedJavascript)
        shadowOf(view).lastEvaluatedJavascriptCallback.onReceiveValue(
            """{"orderId":"WB-1001","payment":"paid","amount":"2490.50","purchased":true,"orderIdTrusted":true}""")
        backend.until { runBlocking { records.loadPages(guest.id)["wildberries.ru|WB-1001"] } != null }
        // The detected purchase is reported and congratulated (the browser page shows the window).
        assertEquals("wildberries.ru", congrats.current.value?.domain)
        assertEquals(1, backend.eventsNamed("purchase_detected").size)

        // Job 11: the page settled, so the shop's login check runs; signed in, the shop connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(app.assets.open("login/wildberries.js").reader().readText(), shadowOf(view).lastEvaluatedJavascript)
        shadowOf(view).lastEvaluatedJavascriptCallback.onReceiveValue("""{"loggedIn":true,"accountId":"42"}""")
        backend.until { celebration.eventFlow.replayCache.isNotEmpty() }
        assertEquals("Wildberries подключён", (celebration.eventFlow.replayCache.single() as Fire).event.toast)
        assertEquals(1, backend.eventsNamed("marketplace_connected").size)
        assertEquals(1, backend.eventsNamed("marketplace_login_check_finished").size)
    }
}
