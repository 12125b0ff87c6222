package purchases

import app.purchase.PageSync
import app.purchase.PurchaseFlowRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.math.BigDecimal

/**
 * The purchase pipeline of one account: page scans and order lists become purchase records
 * (PageSync, one per domain|orderId), and each record's queue of delivery states is reported to
 * the backend in order. A record's sentState is the last state the backend took, or REJECTED.
 *
 * The routes ([flushRoute], [scanRoute], [ordersRoute], [submitRoute]) go back through the
 * owner, which picks the processor of the account current at that moment.
 */
class PurchaseProcessor(
    val accountId: Int,
    private val records: PageSync,
    private val report: suspend (PurchasePayload) -> ReportOutcome,
    private val now: () -> Long,
    private val isBusy: () -> Boolean,
    private val verifyInTransit: suspend (orderRef: String, cookiesDomain: String) -> Boolean,
    private val flowStore: PurchaseFlowRepository,
    private val restoreBatch: suspend (instanceId: Long, orders: List<PurchasePayload>) -> Any,
    private val flushRoute: suspend () -> Unit,
    private val scanRoute: suspend (ScanResult) -> Unit,
    private val ordersRoute: suspend (WbOrdersInput) -> Unit,
    private val submitRoute: suspend (PurchasePayload) -> Unit,
    /** A newly detected purchase, and whether it is the account's first (no record before it). */
    private val detected: suspend (PurchasePayload, Boolean) -> Unit,
) {
    /** Guards every read-modify-write of this account's records and flow state. */
    private val lock = Mutex()
    /** Held while a flush sends reports; a second flush meanwhile returns at once. */
    private val flushing = Mutex()

    /** Orders reported and waiting for delivery, by domain. */
    suspend fun getSnapshot(): Map<String, List<AwaitingDelivery>> =
        records.loadPages(accountId).values
            .filter { it.sentState != null && it.sentState != REJECTED && it.payload.deliveryState !in SETTLED }
            .map {
                AwaitingDelivery(
                    it.payload.domain,
                    it.payload.orderId,
                    it.payload.amount,
                    it.payload.currency,
                    it.payload.confirmAfter,
                    it.payload.finalCheck,
                )
            }
            .groupBy { it.domain }

    /** Stamps the time the order with [orderRef] was last seen in transit. */
    suspend fun touchDeliveryTime(orderRef: String) {
        lock.withLock {
            val (key, record) = records.loadPages(accountId).entries
                .firstOrNull { it.value.payload.orderRef == orderRef }
                ?.toPair() ?: return
            records.savePage(accountId, key, record.copy(payload = record.payload.copy(transitSeenAt = now())))
        }
    }

    /**
     * Records [request] (its delivery state queued for the backend) and flushes. A state the
     * backend already took, or an order it refused, is not queued again.
     */
    suspend fun submitReport(request: PurchasePayload) {
        val queued = lock.withLock {
            val key = request.dedupKey
            val existing = records.loadPages(accountId)[key]
            val state = stateOf(request)
            if (existing != null && (existing.sentState == REJECTED || existing.sentState == state || state in existing.queue)) {
                return@withLock false
            }
            // The order keeps the reference it was first seen under, so its events stay joined.
            val payload = if (existing != null) request.copy(orderRef = existing.payload.orderRef) else request
            records.savePage(
                accountId,
                key,
                PurchaseRecord(
                    payload = payload,
                    observedAt = existing?.observedAt ?: now(),
                    sentState = existing?.sentState,
                    queue = existing?.queue.orEmpty() + state,
                ),
            )
            true
        }
        if (queued) flushRoute()
    }

    /**
     * Sends the queued states of every record, oldest record first. A deferred report or a
     * failure stops the flush; the rest stays queued for the next one.
     */
    suspend fun flushPending() {
        if (isBusy()) return
        if (!flushing.tryLock()) return
        try {
            val pending = records.loadPages(accountId).entries
                .filter { it.value.queue.isNotEmpty() && it.value.sentState != REJECTED }
                .sortedBy { it.value.observedAt }
            for ((key, record) in pending) {
                var current = record
                while (current.queue.isNotEmpty()) {
                    if (isBusy()) return
                    val state = current.queue.first()
                    val payload = current.payload.copy(deliveryState = state.takeIf { it != PLACED })
                    val outcome = try {
                        report(payload)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        return
                    }
                    if (outcome.kind == OutcomeKind.DEFERRED) return
                    // Re-read under the lock: a scan may have queued another state meanwhile.
                    current = lock.withLock {
                        val stored = records.loadPages(accountId)[key] ?: current
                        val updated = if (outcome.kind == OutcomeKind.DELIVERED) {
                            stored.copy(
                                payload = stored.payload.copy(
                                    confirmAfter = outcome.confirmAfter ?: stored.payload.confirmAfter,
                                    finalCheck = outcome.finalCheck ?: stored.payload.finalCheck,
                                    finalCheckCompleted = stored.payload.finalCheckCompleted || state == DELIVERED,
                                ),
                                sentState = state,
                                queue = stored.queue - state,
                            )
                        } else {
                            stored.copy(sentState = REJECTED, queue = emptyList())
                        }
                        records.savePage(accountId, key, updated)
                        updated
                    }
                }
            }
        } finally {
            flushing.unlock()
        }
    }

    /**
     * One page scan: a checkout page stamps its amount for the tab, a finished purchase is
     * reported, an order id the page trusts is reported with the amount stamped at checkout, and
     * the order list moves the recorded orders on (delivered, cancelled, in transit).
     */
    suspend fun handleScanResult(result: ScanResult) {
        if (result.scanError) return
        val domain = result.domain ?: result.purchase?.domain ?: return
        val tab = result.tabId
        val at = now()
        val toReport = ArrayList<PurchasePayload>()
        var first = false
        lock.withLock {
            val flow = flowStore.loadState(accountId)
            var changed = false
            val amount = result.scannedAmount ?: result.carriedAmount
            if (tab != null && result.checkoutPage && amount != null) {
                flow.recordPurchase(tab, domain, amount.toPlainString(), result.checkoutPayMethod, at)
                changed = true
            }
            val reported = flow.reportedOrderKeys[domain].orEmpty()
            val purchase = result.purchase
                ?: result.trustedLateId?.let { orderId ->
                    // An order id without a purchase on the page takes the amount of the tab's
                    // recent checkout; without one nothing is reported.
                    val checkout = tab?.let { flow.findRecent(at, it, domain, false) }
                        ?.takeIf { it.amount.toBigDecimalOrNull()?.let { a -> a > BigDecimal.ZERO } == true }
                        ?: return@let null
                    PurchasePayload(domain, orderId, checkout.amount, checkout.payment ?: result.scannedPayment)
                }
            if (purchase != null && purchase.orderId !in reported) {
                toReport += purchase
                first = records.loadPages(accountId).isEmpty()
                flow.reportedOrderKeys = flow.reportedOrderKeys + (domain to (reported + purchase.orderId))
                if (tab != null) flow.markReported(tab, domain)
                changed = true
            }
            if (changed) flowStore.saveState(accountId, flow)
        }
        toReport.forEach {
            detected(it, first)
            submitRoute(it)
        }
        applyOrderStatuses(domain, result.orders.filterIsInstance<OrderStatus>())
    }

    /** An orders list from the marketplace's own API, read as a scan of its tab. */
    suspend fun handleOrders(input: WbOrdersInput) {
        val scan = WbOrdersParser.parseWbOrders(input.raw, WILDBERRIES, input.carriedAmount, input.carriedPayment)
        scanRoute(scan.copy(tabId = input.tabId))
    }

    /**
     * The backend's orders awaiting delivery, against the local records: an order not recorded
     * here is restored (tracked again), a recorded one already delivered here has its delivery
     * queued again, and a local order waiting for delivery the backend no longer lists is
     * untracked. [drop] stops the work once the account or session moved on.
     */
    suspend fun syncOrders(orders: List<PurchasePayload>, drop: () -> Boolean): RestoreCounts {
        var counts = RestoreCounts()
        lock.withLock {
            val local = records.loadPages(accountId)
            val listed = orders.map { it.dedupKey }.toSet()
            for (order in orders) {
                if (drop()) return counts
                val existing = local[order.dedupKey]
                if (existing == null) {
                    records.savePage(accountId, order.dedupKey, PurchaseRecord(order.copy(deliveryState = AWAITING), now(), AWAITING))
                    counts += RestoreCounts(restored = 1)
                } else if (existing.payload.deliveryState == DELIVERED && existing.sentState != DELIVERED && DELIVERED !in existing.queue) {
                    records.savePage(accountId, order.dedupKey, existing.copy(queue = existing.queue + DELIVERED))
                    counts += RestoreCounts(delivered = 1)
                }
            }
            val untracked = local.filter { (key, record) ->
                key !in listed && record.sentState != null && record.sentState != REJECTED &&
                    record.payload.deliveryState !in SETTLED && record.queue.isEmpty()
            }
            if (untracked.isNotEmpty() && !drop()) {
                records.storePages(accountId, untracked.keys.map { records.toPageDto(untracked.getValue(it), accountId, it) })
                counts += RestoreCounts(untracked = untracked.size)
            }
        }
        if (counts.delivered > 0) flushRoute()
        return counts
    }

    /** Moves the recorded orders of [domain] on by the statuses the page lists. */
    private suspend fun applyOrderStatuses(domain: String, statuses: List<OrderStatus>) {
        if (statuses.isEmpty()) return
        val inTransit = ArrayList<PurchasePayload>()
        var queued = false
        lock.withLock {
            val local = records.loadPages(accountId)
            for (status in statuses) {
                // The page's domain may differ from the recorded one by a leading "www.".
                val (key, record) = local.entries.firstOrNull {
                    it.value.payload.orderId == status.orderId &&
                        it.value.payload.domain.removePrefix("www.") == domain.removePrefix("www.")
                }?.toPair() ?: continue
                if (record.sentState == REJECTED || record.payload.deliveryState in SETTLED) continue
                val next = when (status.status) {
                    DELIVERED -> DELIVERED
                    "CANCELLED", "CANCELED", RETURNED -> RETURNED
                    else -> null
                }
                if (next == null) {
                    if (record.payload.transitSeenAt == null) inTransit += record.payload
                    continue
                }
                val payload = record.payload.copy(
                    deliveryState = next,
                    deliveredAt = status.deliveredAt ?: record.payload.deliveredAt,
                )
                records.savePage(accountId, key, record.copy(payload = payload, queue = record.queue + next))
                queued = true
            }
        }
        for (payload in inTransit) {
            if (verifyInTransit(payload.orderId, payload.domain)) touchDeliveryTime(payload.orderRef)
        }
        if (queued) flushRoute()
    }

    private fun stateOf(payload: PurchasePayload): String = payload.deliveryState ?: PLACED

    companion object {
        /** The first report of an order, before any delivery state is known. */
        const val PLACED = "PLACED"
        const val AWAITING = "AWAITING_DELIVERY"
        const val DELIVERED = "DELIVERED"
        const val RETURNED = "RETURNED"
        /** sentState of an order the backend refused; it is never sent again. */
        const val REJECTED = "REJECTED"
        private val SETTLED = setOf(DELIVERED, RETURNED)
        private const val WILDBERRIES = "wildberries.ru"
    }
}

/** The orders of [accountId] waiting for delivery, by domain (PurchaseReportSync.loadSnapshot). */
data class ProcessorSnapshot(
    val accountId: Int,
    val awaiting: Map<String, List<AwaitingDelivery>>,
)
