/*
 * Checks PageSync, which keeps one PurchaseRecord per account id and order key in a Room table
 * built in memory for each test. A savePage for the same account and key replaces the row.
 * mapPageId moves an account's rows to a new id; where both ids hold the same order it merges
 * their queues, and later writes for the old id are merged into the new id's row. syncPages
 * removes the account's rows together with its older SharedPreferences ledger.
 */
package cashback.purchases

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.purchase.CoreModule
import app.purchase.PageSync
import app.purchase.PurchaseDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import purchases.PurchasePayload
import purchases.PurchaseRecord

/** The purchase records (PageSync over the purchase-records table): one row per account and order, account moves, wipe. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PurchaseRecordsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * allowMainThreadQueries lets runBlocking on the test thread use the DAO directly. The
     * database lives only in memory and is closed after each test.
     */
    private val db = Room.inMemoryDatabaseBuilder(app) { PurchaseDatabase() }.allowMainThreadQueries().build()
    private val records = PageSync(db.records(), CoreModule(app))

    @After
    fun close() = db.close()

    /**
     * Only the order id, sent state and queue vary, while the store, amount, order ref and the 5L
     * argument stay fixed, so equal arguments build equal records.
     */
    private fun record(orderId: String, sent: String?, vararg queue: String) =
        PurchaseRecord(PurchasePayload("ozon.ru", orderId, "2000", orderRef = "ref-$orderId"), 5L, sent, queue.toList())

    @Test
    fun recordsAreKeptPerAccountAndOrder() = runBlocking {
        records.savePage(1, "ozon.ru|1", record("1", null, "a"))
        // A second save for the same account and key replaces the row outright, so the expected
        // record has queue b only, not a and b.
        records.savePage(1, "ozon.ru|1", record("1", "SENT", "b"))
        records.savePage(1, "ozon.ru|2", record("2", null))
        val stored = records.loadPages(1)
        assertEquals(setOf("ozon.ru|1", "ozon.ru|2"), stored.keys)
        assertEquals(record("1", "SENT", "b"), stored["ozon.ru|1"])
        // Account 2 has nothing stored, so rows are kept apart by account id.
        assertEquals(emptyMap<String, PurchaseRecord>(), records.loadPages(2))
    }

    @Test
    fun movedAccountMergesSharedOrdersAndWritesUnderItsNewId() = runBlocking {
        records.savePage(1, "ozon.ru|1", record("1", null, "a"))
        records.savePage(2, "ozon.ru|1", record("1", "SENT", "b"))
        // Both ids hold ozon.ru|1. After the move, id 2 keeps its SENT state and its queue b, with
        // the moved entry a appended.
        records.mapPageId(1, 2)
        assertEquals(emptyMap<String, PurchaseRecord>(), records.loadPages(1))
        assertEquals(record("1", "SENT", "b", "a"), records.loadPages(2)["ozon.ru|1"])
        // Later writes for the old id land on the new one, merged into the existing row.
        records.savePage(1, "ozon.ru|1", record("1", null, "c"))
        assertEquals(listOf("b", "a", "c"), records.loadPages(2).getValue("ozon.ru|1").queue)
        assertEquals(emptyMap<String, PurchaseRecord>(), records.loadPages(1))
    }

    @Test
    fun accountWipeDropsItsRecordsAndLegacyLedger() = runBlocking {
        // The ledger preferences file carries the account id, 3, in its name.
        val ledger = app.getSharedPreferences("purchases-3", Context.MODE_PRIVATE)
        ledger.edit().putString("ledger", "[]").commit()
        records.savePage(3, "ozon.ru|1", record("1", null))
        // syncPages for account 3 removes both its table rows and the ledger key, as the two
        // checks below show.
        records.syncPages(3)
        assertEquals(emptyMap<String, PurchaseRecord>(), records.loadPages(3))
        assertFalse(ledger.contains("ledger"))
    }
}
