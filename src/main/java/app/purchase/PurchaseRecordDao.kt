/*
 * Reads and writes purchase_records rows through Room, keyed by account id and order key. Every
 * write goes through insertRecords, whose upsert adapter replaces a row with the same key pair.
 * Callers therefore merge an existing row's queue with RecordQueues.mergeQueue before writing.
 * Reads run read-only, and writes run inside a transaction.
 */
package app.purchase

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.browser.data.EntityInsertBinder
import app.browser.data.EntityUpdateBinder

class PurchaseRecordDao(
    private val database: RoomDatabase
) {
    val recordCache = EntityUpsertAdapter<Any?>(EntityInsertBinder(3), EntityUpdateBinder(3))

    suspend fun upsertRecord(e: PurchaseRecordEntity) {
        val records = loadRecords(e.accountId)
        val o = records.firstOrNull { it.orderKey == e.orderKey }
        // If the account already has this order key, the stored row is kept and only its queue is
        // merged with the new one, so e's payload, observedAt and sentState are dropped.
        val list = listOf(o?.copy(queue = RecordQueues.mergeQueue(o.queue, e.queue)) ?: e)
        insertRecords(list)
    }

    suspend fun reassignAccount(fromAccountId: Int, toAccountId: Int) {
        if (fromAccountId == toAccountId) return
        val targetRecords = loadRecords(toAccountId)
        val byOrderKey = targetRecords.associateBy { it.orderKey }
        val sourceRecords = loadRecords(fromAccountId)
        // A record already held by the target account stays and takes over the source queue
        val list = sourceRecords.map { entity ->
            val existing = byOrderKey[entity.orderKey]
            // Rows found only in the target account are left unchanged.
            if (existing == null) {
                entity.copy(accountId = toAccountId)
            } else {
                existing.copy(
                    queue = RecordQueues.mergeQueue(existing.queue, entity.queue)
                )
            }
        }
        insertRecords(list)
        // Runs the same callback as deleteForAccount on the source account, after its rows have
        // been written to the target.
        performSuspending(database, false, true, PageCallback(fromAccountId, 2))
    }

    /** Removes every record of the account. */
    suspend fun deleteForAccount(accountId: Int) {
        performSuspending(database, false, true, PageCallback(accountId, 2))
    }

    suspend fun deleteByOrderKeys(accountId: Int, orderKeys: List<String>) {
        val builder = StringBuilder()
        builder.append("DELETE FROM purchase_records WHERE accountId = ? AND orderKey IN (")
        val size = orderKeys.size
        val indices = 0 until size
        val it = indices.iterator()
        while (it.hasNext()) {
            val idx = it.nextInt()
            // For three keys the text ends in IN (?,?,?), and an empty list leaves IN ().
            builder.append("?")
            if (idx < size - 1) {
                builder.append(",")
            }
        }
        val sql = builder.append(")").toString()
        performSuspending(
            database,
            false,
            true,
            DeleteStatement(accountId, 1, sql, orderKeys)
        )
    }

    suspend fun loadRecords(accountId: Int): List<PurchaseRecordEntity> {
        @Suppress("UNCHECKED_CAST")
        return performSuspending(database, true, false, PageCallback(accountId, 1)) as List<PurchaseRecordEntity>
    }

    suspend fun insertRecords(records: List<PurchaseRecordEntity>) {
        performSuspending(database, false, true) { connection -> recordCache.upsert(connection, records) }
    }
}
