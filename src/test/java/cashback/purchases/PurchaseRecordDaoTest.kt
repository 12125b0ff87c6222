package cashback.purchases

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.purchase.PurchaseDatabase
import app.purchase.PurchaseRecordEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The purchase-records table: one row per account and order, queues merged on upsert and on an account move. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PurchaseRecordDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>()) {
        PurchaseDatabase()
    }.allowMainThreadQueries().build()
    private val dao = db.records()

    @After
    fun close() = db.close()

    private fun queue(vararg refs: String) =
        refs.joinToString(",", "[", "]") { """{"domain":"ozon.ru","orderId":"1","amount":"10","orderRef":"$it"}""" }

    private fun record(account: Int, key: String, sent: String?, vararg refs: String) =
        PurchaseRecordEntity(account, key, """{"domain":"ozon.ru","orderId":"$key","amount":"10"}""", 5L, sent, queue(*refs))

    @Test
    fun upsertKeepsTheRowAndMergesItsQueue() = runBlocking {
        dao.upsertRecord(record(1, "ozon.ru|1", "SENT", "a"))
        dao.upsertRecord(record(1, "ozon.ru|1", null, "a", "b"))
        val rows = dao.loadRecords(1)
        assertEquals(1, rows.size)
        assertEquals("SENT", rows[0].sentState)
        assertEquals(listOf("a", "b"), Regex("\"orderRef\":\"(\\w)\"").findAll(rows[0].queue).map { it.groupValues[1] }.toList())
    }

    @Test
    fun accountMoveMergesSharedOrdersAndDeletesTheSource() = runBlocking {
        dao.insertRecords(listOf(record(1, "ozon.ru|1", null, "a"), record(1, "ozon.ru|2", null, "c"), record(2, "ozon.ru|1", "SENT", "b")))
        dao.reassignAccount(1, 2)
        assertEquals(emptyList<PurchaseRecordEntity>(), dao.loadRecords(1))
        val moved = dao.loadRecords(2).associateBy { it.orderKey }
        assertEquals(setOf("ozon.ru|1", "ozon.ru|2"), moved.keys)
        assertEquals("SENT", moved.getValue("ozon.ru|1").sentState)
        assertEquals(2, Regex("orderRef").findAll(moved.getValue("ozon.ru|1").queue).count())
        dao.deleteByOrderKeys(2, listOf("ozon.ru|2"))
        assertEquals(setOf("ozon.ru|1"), dao.loadRecords(2).map { it.orderKey }.toSet())
    }
}
