/*
 * Stores purchase records per account through the DAO as rows with JSON-encoded payload and queue
 * columns, and counts orders per market from them. One Mutex serializes syncing, loading, saving,
 * deleting and remapping. lastAccountId records which account the market counts read. idMap sends
 * saves for a reassigned account id to its new id, and makes storePages skip that account.
 */
package app.purchase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import purchases.Pass
import purchases.PurchaseRecord
import purchases.dto.StoredPayloadDto
import purchases.dto.toPayload
import purchases.dto.toPayloadDto
import kotlinx.serialization.builtins.serializer

class PageSync(
    val api: PurchaseRecordDao,
    val store: CoreModule,
) {
    /**
     * ignoreUnknownKeys lets stored payload JSON that has fields StoredPayloadDto lacks still
     * decode.
     */
    val json: Json = Json { ignoreUnknownKeys = true }
    /**
     * Mutex is not reentrant, so locked methods call only fetchPage, which takes no lock, and
     * never another locked method.
     */
    val mutex = Mutex()

    /** The legacy ledger store, as the account cleanup reads it. */
    val ledgerStore: CoreModule get() = store

    // Account ids that were reassigned, mapped to the id they now use.
    val idMap = LinkedHashMap<Int, Int>()

    // The account whose records were last read or written; the order-status counts are its.
    var lastAccountId: Int? = null

    // The last order-status pass of each market (OrderStatusChecker).
    val outcomes = LinkedHashMap<String, Pass>()

    fun recordOutcome(market: String, pass: Pass) {
        outcomes[market] = pass
    }

    suspend fun ordersCount(market: String): Int = marketRecords(market).size

    suspend fun deliveredCount(market: String): Int =
        marketRecords(market).count { it.payload.deliveryState == "DELIVERED" }

    /**
     * Returns empty until loadPages or an unredirected savePage has set lastAccountId. After that
     * it reloads all of that account's records and keeps those whose payload domain equals market.
     */
    private suspend fun marketRecords(market: String): List<PurchaseRecord> {
        val accountId = lastAccountId ?: return emptyList()
        return loadPages(accountId).values.filter { it.payload.domain == market }
    }

    suspend fun syncPages(accountId: Int) {
        mutex.withLock {
            api.deleteForAccount(accountId)

            withContext(Dispatchers.IO) {
                store.clearForAccount(accountId)
            }

            // Entries where this account is either the old or the new id are dropped, so later
            // saves for it are no longer redirected.
            idMap.entries.removeAll { it.key == accountId || it.value == accountId }
        }
    }

    suspend fun fetchPage(pageId: Int) {
        withContext(Dispatchers.IO) {
            store.touchForAccount(pageId)
        }
    }

    suspend fun loadPages(accountId: Int): Map<String, PurchaseRecord> {
        mutex.withLock {
            fetchPage(accountId)
            lastAccountId = accountId

            // If two rows share an order key, associateBy keeps the later one.
            return api.loadRecords(accountId).associateBy({ it.orderKey }, { toRecord(it) })
        }
    }

    suspend fun savePage(
        accountId: Int,
        orderKey: String,
        record: PurchaseRecord,
    ) {
        mutex.withLock {
            // A remapped account writes under its target and returns early, leaving lastAccountId
            // unchanged. For example, with idMap {3→7}, savePage(3, …) upserts a row with
            // accountId 7.
            idMap[accountId]?.let { targetId ->
                api.upsertRecord(toPageDto(record, targetId, orderKey))
                return@withLock
            }

            lastAccountId = accountId
            val entry = toPageDto(record, accountId, orderKey)
            api.insertRecords(listOf(entry))
        }
    }

    suspend fun storePages(accountId: Int, records: Collection<PurchaseRecordEntity>) {
        mutex.withLock {
            // Map `in` checks keys, so only old ids that were remapped are skipped. Otherwise
            // every row whose order key is among records is deleted.
            if (records.isEmpty() || accountId in idMap) {
                return@withLock
            }
            api.deleteByOrderKeys(accountId, records.map { it.orderKey })
        }
    }

    /**
     * Malformed payload or queue JSON makes decodeFromString throw.
     */
    fun toRecord(entity: PurchaseRecordEntity): PurchaseRecord =
        PurchaseRecord(
            payload = json.decodeFromString(StoredPayloadDto.serializer(), entity.payload).toPayload(),
            observedAt = entity.observedAt,
            sentState = entity.sentState,
            queue = json.decodeFromString(ListSerializer(String.serializer()), entity.queue),
        )

    fun toPageDto(rec: PurchaseRecord, accountId: Int, key: String): PurchaseRecordEntity =
        PurchaseRecordEntity(
            accountId = accountId,
            orderKey = key,
            payload = json.encodeToString(StoredPayloadDto.serializer(), rec.payload.toPayloadDto()),
            observedAt = rec.observedAt,
            sentState = rec.sentState,
            queue = json.encodeToString(
                ListSerializer(String.serializer()),
                rec.queue,
            ),
        )

    suspend fun mapPageId(
        oldId: Int,
        newId: Int,
    ) {
        mutex.withLock {
            fetchPage(oldId)
            fetchPage(newId)
            api.reassignAccount(oldId, newId)
            // Remapping an id to itself still reassigns rows but adds no idMap entry. After
            // mapPageId(5, 9), savePage(5, …) writes under 9.
            if (oldId != newId) {
                idMap[oldId] = newId
            }
        }
    }
}
