/*
 * Wires the purchase-reporting chain over HTTP to a StandInServer: ApiClient, SessionRepository,
 * PurchaseRepository, PurchaseSyncService with its account cache, and PageSync on an in-memory
 * Room table. PurchaseReportSync ties these together. A page scan passed to PurchaseSyncer is
 * stored in the guest account's record with its state queued. After the service's settings are
 * refreshed, flushPending sends it and the record keeps the sent state. Shops outside the partner
 * list are marked REJECTED, and later states are not queued for them. setUp builds everything
 * before each test; tearDown closes the database, stops the server and deletes the temp directory.
 */
package cashback.purchases

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import app.billing.PurchaseSyncer
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.CoreModule
import app.purchase.PageSync
import app.purchase.PurchaseDatabase
import app.purchase.PurchaseFlowRepository
import app.purchase.PurchaseReportSync
import app.purchase.PurchaseRepository
import java.io.File
import java.nio.file.Files
import java.time.Clock
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import purchases.PendingPurchaseQueue
import purchases.PurchasePayload
import purchases.ScanResult
import purchases.WbOrdersInput
import rewards.ClaimService
import session.AuthRepository
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/**
 * Job 22: a purchase seen on a page goes through PurchaseSyncer and PurchaseReportSync into the
 * account's purchase records and is reported to the backend stand-in; a report the backend can't
 * take yet stays queued until a flush; a delivered order is reported once more.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PurchaseReportFlushTest {
    /**
     * All of these are built fresh in setUp for every test, since they depend on the server port
     * or the temp directory created there.
     */
    private lateinit var server: StandInServer
    private lateinit var dir: File
    private lateinit var db: PurchaseDatabase
    private lateinit var session: SessionRepository
    private lateinit var service: PurchaseSyncService
    private lateinit var reports: PurchaseRepository
    private lateinit var records: PageSync
    private lateinit var sync: PurchaseReportSync

    @Before
    fun setUp() {
        server = StandInServer(0).start()
        dir = Files.createTempDirectory("purchases").toFile()
        val app = RuntimeEnvironment.getApplication()
        // Preferences live in the per-test temp directory and are shared by the flow repository,
        // the session store and CashbackPreferences.
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        // The base URL uses the started server's port, so the client can only be built after
        // start().
        val api = ApiClient(
            "http://127.0.0.1:${server.port}",
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(app)),
            OkHttpClient(),
        )
        // Analytics events are discarded; the tests check stored records and backend answers only.
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) {}
        }
        val flows = PurchaseFlowRepository(prefs)
        session = SessionRepository(api, SessionStore(prefs), sink, flows)
        reports = PurchaseRepository(session, AuthRepository(api, session))
        // The last argument gives the service a way to fetch the current user through the session.
        service = PurchaseSyncService(
            CashbackApi(api, AuthRepository(api, session)),
            api,
            CashbackAccountCache(File(dir, "cashback.json")),
            CashbackPreferences(prefs),
            { session.fetchUser() },
        )
        // One in-memory database per test, closed in tearDown. Main-thread queries are allowed
        // because runBlocking calls it from the test thread.
        db = Room.inMemoryDatabaseBuilder(app) { PurchaseDatabase() }.allowMainThreadQueries().build()
        records = PageSync(db.records(), CoreModule(app))
        // PurchaseReportSync is driven directly or through PurchaseSyncer, and it shares the
        // session, records, reports and flows created above.
        sync = PurchaseReportSync(
            session, records, reports, service, Clock.systemUTC(), flows, PendingPurchaseQueue(), ClaimService(service), sink,
        )
    }

    @After
    fun tearDown() {
        db.close()
        server.stop()
        dir.deleteRecursively()
    }

    @Test
    fun purchaseIsQueuedUntilReportableThenReportedAndItsDeliveryFollows() = runBlocking {
        // There is no sign-in here, so this is the guest user whose id keys the records below.
        val guest = session.fetchUser()
        val syncer = PurchaseSyncer(sync)
        // Records are keyed by store and order id joined with a bar, matching the payload below.
        val key = "wildberries.ru|777001"
        syncer.syncPurchases(
            ScanResult(
                scanError = false,
                purchase = PurchasePayload("wildberries.ru", "777001", "3000", "PAID"),
                domain = "wildberries.ru",
                tabId = "tab-1",
            )
        )
        // Guest reports are off until the backend's settings say otherwise: the report waits.
        assertEquals(listOf("PLACED"), records.loadPages(guest.id).getValue(key).queue)
        // checkInTransit is false while the report is only queued.
        assertFalse(reports.checkInTransit("wildberries.ru", "777001"))

        // A forced refresh loads the backend's settings, which this test expects to allow guest
        // reports, so the flush that follows can send the queued PLACED state.
        service.refresh(force = true)
        sync.flushPending()
        val placed = records.loadPages(guest.id).getValue(key)
        assertEquals("PLACED", placed.sentState)
        // After a successful send, the queue is emptied and sentState holds the state that was
        // sent.
        assertEquals(emptyList<String>(), placed.queue)
        assertTrue(reports.checkInTransit("wildberries.ru", "777001"))
        // The same purchase seen again is not queued again.
        syncer.syncPurchases(ScanResult(scanError = false, purchase = placed.payload, domain = "wildberries.ru"))
        assertEquals(placed, records.loadPages(guest.id).getValue(key))

        // The marketplace's order list shows it delivered: the delivery is reported (the backend
        // answers a known order with a conflict, which counts as taken).
        syncer.submitInput(
            WbOrdersInput("""{"orders":[{"orderId":"777001","status":"delivered","deliveredAt":"2026-12-01"}]}""", null, null, null)
        )
        // The delivered status from the order list sets the payload's deliveredAt and is sent, so
        // sentState moves to DELIVERED and the queue is empty again.
        val delivered = records.loadPages(guest.id).getValue(key)
        assertEquals("DELIVERED", delivered.sentState)
        assertEquals("2026-12-01", delivered.payload.deliveredAt)
        assertEquals(emptyList<String>(), delivered.queue)
        // No checkout is left waiting in the stored flow snapshot after the delivery.
        assertEquals(emptyMap<String, Any>(), sync.loadSnapshot()!!.awaiting)
    }

    @Test
    fun purchaseOutsidePartnerShopsIsRefusedAndNeverSentAgain() = runBlocking {
        val guest = session.fetchUser()
        // Settings are loaded first, so the partner-shop list is known before the report is
        // submitted.
        service.refresh(force = true)
        sync.submitReport(PurchasePayload("shop.example", "1", "500"))
        // shop.example is not a partner shop, so its report ends as REJECTED.
        assertEquals("REJECTED", records.loadPages(guest.id).getValue("shop.example|1").sentState)
        sync.submitReport(PurchasePayload("shop.example", "1", "500", deliveryState = "DELIVERED"))
        // A later DELIVERED report for the rejected order queues nothing, so it is never sent.
        assertEquals(emptyList<String>(), records.loadPages(guest.id).getValue("shop.example|1").queue)
    }
}
