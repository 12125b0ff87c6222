/*
 * Runs one OrderStatusChecker pass end to end under Robolectric, with an in-memory
 * PurchaseDatabase and a StandInCashback backend. The test plays the page's side through the
 * hidden WebView the checker attaches to the activity. The loop idles the main looper and finds
 * the WebView in the decor view. It finishes each view's page once and answers each evaluated
 * script once, until four outcomes are in PageSync or 30 seconds pass. It then checks the
 * per-market passes, the order of the reported outcomes and which scripts ran.
 */
package browser

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.billing.PurchaseSyncer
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
import app.shell.support.TaggedHolder
import app.webview.BrowserLifecycle
import app.webview.OrderStatusChecker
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
import purchases.Pass
import purchases.PendingPurchaseQueue
import rewards.ClaimService
import session.AuthRepository

/**
 * Job 12: the background order-status check loads each tracked market's order page in a hidden
 * WebView; a page that lands on a sign-in form is a login wall, one whose order scan answers is OK,
 * and each market's pass is recorded and reported.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderStatusCheckTest {
    private val backend = StandInCashback("orders")
    /**
     * The checker's coroutines run on the Default dispatcher, not on the main looper the test
     * thread drives by hand.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Room otherwise rejects queries made on the main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app) { PurchaseDatabase() }.allowMainThreadQueries().build()

    /**
     * The scope is cancelled and joined first, so no checker coroutine can still touch the
     * database or the backend once they are closed.
     */
    @After fun close() { runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }; db.close(); backend.close() }

    /**
     * Searches the view tree depth first for the first WebView, and returns null while none is
     * attached yet.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun loginWallAndOkPagesAreRecordedPerMarket() {
        backend.signIn("buyer@example.com")
        // The host follows the activity set up next. That activity's decor view is where the loop
        // looks for the checker's WebView.
        val host = BrowserLifecycle(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val records = PageSync(db.records(), CoreModule(app))
        val sync = PurchaseReportSync(backend.session, records, PurchaseRepository(backend.session, AuthRepository(backend.api, backend.session)),
            backend.service, Clock.systemUTC(), PurchaseFlowRepository(backend.prefs), PendingPurchaseQueue(), ClaimService(backend.service), backend.sink)
        val store = ScriptStore(app)
        // As provider 28 builds it.
        val checker = OrderStatusChecker(host, ScriptLookup(store, ScriptUpdater(store, backend.api, emptyMap())), backend.session,
            TaggedHolder(29, TaggedHolder.ORDER_ROUTES, null), PurchaseSyncer(sync), PurchaseSyncer(sync),
            RepositoryView(backend.session, 0), records, backend.sink, scope)

        // The check proceeds in the background; everything after this drives its pages.
        checker.launchCheck()
        // Holds both the views and the script callbacks already answered, so each is answered once
        // even though the loop sees it again on every pass.
        val answered = HashSet<Any>()
        val evaluated = ArrayList<String>()
        val end = System.currentTimeMillis() + 30_000
        // Four outcomes are expected, one per market asserted below. The deadline keeps a stalled
        // check from hanging the test.
        while (records.outcomes.size < 4 && System.currentTimeMillis() < end) {
            // Advances the main looper's clock by half a second, so work posted or delayed on it
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // No WebView is attached yet, so the loop tries again on the next pass.
            val view = webView(activity.window.decorView) ?: continue
            val page = shadowOf(view)
            val route = page.lastLoadedUrl
            if (answered.add(view)) {
                // Wildberries sends the hidden page to its sign-in form; the others stay on their order pages.
                val landed = if ("wildberries" in route) "https://www.wildberries.ru/security/login?returnUrl=/lk" else route
                // Robolectric's WebView loads nothing, so page completion is reported by hand. The
                // landed URL is what separates a login wall from an order page.
                page.webViewClient.onPageFinished(view, landed)
            }
            page.lastEvaluatedJavascriptCallback?.let {
                // Every new callback gets the same order-history reply with no orders, and the
                // script it answered is kept for the last assertion.
                if (answered.add(it)) { evaluated += page.lastEvaluatedJavascript; it.onReceiveValue("""{"onOrderHistory":true,"orders":[]}""") }
            }
            // The short sleep lets the Default-dispatcher coroutines move on between looper
            // passes.
            Thread.sleep(5)
        }
        // The keys are market hosts. Only the wildberries pass is a login wall, matching the
        // sign-in URL its page was finished with.
        assertEquals(
            mapOf(
                "wildberries.ru" to Pass("login_wall"),
                "ozon.ru" to Pass("ok"),
                "market.yandex.ru" to Pass("ok"),
                "lamoda.ru" to Pass("ok"),
            ),
            records.outcomes,
        )
        // Outcomes are reported in the order the markets were checked, wildberries first.
        assertEquals(listOf("login_wall", "ok", "ok", "ok"),
            backend.eventsNamed("order_status_refresh_finished").map { it.parameters["outcome"] })
        // The bundled order scan of each market was the one run.
        assertEquals(listOf("ozon", "market", "lamoda").map { store.resolve("order-scan-$it") }, evaluated)
    }
}
