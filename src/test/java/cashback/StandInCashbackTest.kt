/*
 * Starts a StandInServer on a free port and builds, for each test, the client stack the app uses.
 * That stack is ApiClient with a cookie jar, SessionRepository over a temporary DataStore,
 * PurchaseRepository, CashbackApi, and a PurchaseSyncService whose state the tests read after each
 * refresh. The tests call these services directly and use the server's debug routes to read the
 * last email code or to add a card. They cover a daily bonus that can be claimed once a day, the
 * rules a withdrawal request must meet, purchase reports counted once and only for partner shops,
 * and marketplace sign-ins confirmed once per app.
 */
package cashback

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.cashback.model.KnownApp
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.ApiException
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.purchase.PurchaseFlowRepository
import app.purchase.PurchaseRepository
import java.io.File
import java.math.BigDecimal
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import purchases.OutcomeKind
import purchases.PurchasePayload
import rewards.ClaimService
import session.AuthRepository
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/** Cashback actions of the signed-in account against the backend stand-in: daily bonus, withdrawal, purchase reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StandInCashbackTest {
    private lateinit var server: StandInServer
    private lateinit var dir: File
    private lateinit var session: SessionRepository
    private lateinit var service: PurchaseSyncService
    private lateinit var reports: PurchaseRepository
    private lateinit var cashbackApi: CashbackApi

    @Before
    fun setUp() {
        // Port 0 lets the server choose a free port, which is read back through server.port for
        // every URL below.
        server = StandInServer(0).start()
        dir = Files.createTempDirectory("cashback").toFile()
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        val api = ApiClient(
            "http://127.0.0.1:${server.port}",
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(RuntimeEnvironment.getApplication())),
            OkHttpClient(),
        )
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) {}
        }
        session = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        reports = PurchaseRepository(session, AuthRepository(api, session))
        cashbackApi = CashbackApi(api, AuthRepository(api, session))
        // The last argument is a lambda that fetches the user through SessionRepository whenever
        // the service calls it.
        service = PurchaseSyncService(
            cashbackApi,
            api,
            CashbackAccountCache(File(dir, "cashback.json")),
            CashbackPreferences(prefs),
            { session.fetchUser() },
        )
    }

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    /**
     * Sends GET when body is null and otherwise POST with a JSON body, then returns the response
     * text; the tests use it to read sign-in codes and to add cards.
     */
    private fun debug(path: String, body: String? = null): String {
        val url = "http://127.0.0.1:${server.port}$path"
        val request = Request.Builder().url(url)
            .method(if (body == null) "GET" else "POST", body?.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }

    @Test
    fun dailyBonusIsClaimedOnceADay() = runBlocking {
        // A forced refresh loads the bonus and wallet before the claim; the !! makes a missing
        // bonus fail the test.
        service.refresh(force = true)
        assertTrue(service.state.value.bonus!!.canClaim)
        service.claimDailyBonus()
        assertFalse(service.state.value.bonus!!.canClaim)
        // compareTo is used instead of equals because BigDecimal equality also compares scale, so
        // 5 and 5.00 would not be equal.
        assertEquals(0, BigDecimal("5").compareTo(service.state.value.wallet!!.balance))
        // The second claim on the same day must throw ApiException with status 409; if it returns
        // normally, fail ends the test.
        try {
            service.claimDailyBonus()
            fail("second claim on the same day")
        } catch (e: ApiException) {
            assertEquals(409, e.statusCode)
        }
    }

    @Test
    fun withdrawalNeedsAnIssuedCardAValidAmountNameAndPhone() = runBlocking {
        session.signInWithEmail("buyer@example.com", null)
        // The one-time code is read back from the server's debug route, then confirmed to complete
        // the email sign-in.
        val code = Json.parseToJsonElement(debug("/debug/last-code?email=buyer@example.com")).jsonObject.getValue("code").jsonPrimitive.content
        session.confirmEmail("buyer@example.com", code) { _, _ -> }
        val claims = ClaimService(service)
        service.refresh(force = true)
        // The auth bonus (200) is claimable once both marketplace sites of its task are authorized.
        val authBonus = service.state.value.tasks.single { it.requiredSite() != null }
        // Every site in the state is authorized under the auth bonus task's id, and the refresh
        // after it picks up the change before the check.
        service.state.value.sites.forEach { cashbackApi.authorizeMarketplaceAccount(authBonus.id!!, it.id, "") }
        service.refresh(force = true)
        assertTrue(service.state.value.allSitesSatisfy(service.state.value.tasks.single { it.id == authBonus.id }))
        claims.claimReward(service.state.value.tasks.single { it.id == authBonus.id })
        // No issued card yet: nothing is sent.
        assertFalse(claims.isClaimable(BigDecimal("100"), "Иван Петров", "+7 900 123-45-67", true))

        debug("/debug/cards", """{"email":"buyer@example.com","offerId":101,"status":"Issued"}""")
        service.refresh(force = true)
        // The next three calls each break one input while keeping the others valid: an amount of
        // 120, a one-word name, and a short phone. The fourth call passes with the name padded by
        // spaces, so surrounding spaces do not make a name invalid.
        assertFalse(claims.isClaimable(BigDecimal("120"), "Иван Петров", "+7 900 123-45-67", true))
        assertFalse(claims.isClaimable(BigDecimal("100"), "Иван", "+7 900 123-45-67", true))
        assertFalse(claims.isClaimable(BigDecimal("100"), "Иван Петров", "12-34", true))
        assertTrue(claims.isClaimable(BigDecimal("100"), " Иван Петров ", "+7 900 123-45-67", true))

        val wallet = service.state.value.wallet!!
        assertTrue(wallet.withdrawalPending)
        // The accepted request of 100 was taken from the 200 bonus, so 200 − 100 leaves a balance
        // of 100 alongside the pending withdrawal.
        assertEquals(0, BigDecimal("100").compareTo(wallet.balance))
        // One request at a time: the pending one blocks the next.
        assertFalse(claims.isClaimable(BigDecimal("100"), "Иван Петров", "+7 900 123-45-67", true))
    }

    @Test
    fun purchaseReportIsCountedOnceAndRefusedOutsidePartnerShops() = runBlocking {
        // An order of 2000 at a partner domain; its report must earn 100 of cashback, as checked
        // below.
        val order = PurchasePayload(domain = "www.ozon.ru", orderId = "12345-0001", amount = "2000")
        val outcome = reports.submitPurchase(order)
        assertEquals(OutcomeKind.DELIVERED, outcome.kind)
        assertEquals("PENDING", outcome.status)
        assertEquals(0, BigDecimal("100").compareTo(outcome.cashbackAmount))
        // A newly counted report carries both a purchase id and a confirmation time.
        assertTrue(outcome.purchaseId != null && outcome.confirmAfter != null)
        // The same order again is a conflict, which still counts as delivered.
        val again = reports.submitPurchase(order)
        assertEquals(OutcomeKind.DELIVERED, again.kind)
        // The repeated report is still DELIVERED but has no purchaseId, which is what tells it
        // apart from the first.
        assertEquals(null, again.purchaseId)
        // The same order on a domain outside the partner shops is REJECTED.
        assertEquals(OutcomeKind.REJECTED, reports.submitPurchase(order.copy(domain = "shop.example")).kind)
        // The in-transit mark is posted with its order; an unknown order is refused.
        assertTrue(reports.checkInTransit("www.ozon.ru", "12345-0001"))
        assertFalse(reports.checkInTransit("www.ozon.ru", "99999"))
        service.refresh(force = true)
        // After the refresh, the 100 from the one counted report shows as the wallet's pending
        // amount.
        assertEquals(0, BigDecimal("100").compareTo(service.state.value.wallet!!.pending))
    }

    @Test
    fun marketplaceSignInIsConfirmedOnceAndTheTaskShopsReachTheTarget() = runBlocking {
        service.refresh(force = true)
        // The first confirmation of an app returns a result with one connected shop, still short
        // of the target.
        val ozon = service.confirm(KnownApp.OZON, "/my/orders")!!
        assertEquals(1, ozon.connectedCount)
        assertFalse(ozon.reachedTarget)
        // Confirming the same app again returns null, so a sign-in is only counted once.
        assertNull(service.confirm(KnownApp.OZON, "/my/orders"))
        // The second app's confirmation reaches the target, so two connected shops are enough
        // here.
        assertTrue(service.confirm(KnownApp.WB, "/lk")!!.reachedTarget)
        // Both confirmed apps end up in the state's set of connected marketplaces.
        assertEquals(setOf(KnownApp.OZON, KnownApp.WB), service.state.value.marketplaceConnections.connected)
    }
}
