/*
 * Routes purchase signals (scan results, order lists, report submissions, flushes and batch syncs)
 * to a per-account PurchaseProcessor, and carries out the network reports those processors ask
 * for. Each public entry point gets its processor from getOrCreateProcessor. That method waits for
 * the current account, merges any pending guest account into it, and reuses the cached processor
 * unless the session generation has changed. The processor calls back into this class, so reports,
 * in-transit checks and batch syncs stay tied to the account it was built for. Their results are
 * discarded if the session moves on in the meantime. After each dispatch, evictEntry drops the
 * cached processor of a guest whose data was bound to the signed-in account.
 */
package app.purchase

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import app.network.ApiException
import app.network.EmptyBodyException
import app.cashback3.PurchaseSyncService
import app.purchase.report.PurchaseReports
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import purchases.PendingPurchaseQueue
import purchases.ProcessorSnapshot
import purchases.PurchasePayload
import purchases.PurchaseProcessor
import purchases.ReportOutcome
import purchases.RestoreCounts
import purchases.ScanResult
import purchases.WbOrdersInput
import rewards.ClaimService
import session.SessionRepository
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Clock
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLException

/**
 * Per-account purchase processor holder and signal router.
 *
 * Owns:
 * • one [PurchaseProcessor] per account, created on demand.
 * • a [Mutex] guarding the processors map and the guest-to-account map.
 *
 * The processors map is cleared whenever the session generation changes.
 * Each routed signal looks up (or creates) the processor for the current
 * account under the lock, then dispatches without holding it.
 */
class PurchaseReportSync(
	val session: SessionRepository,
	private val records: PageSync,
	private val api: PurchaseRepository,
	val cashback: PurchaseSyncService,
	private val clock: Clock,
	private val flowStore: PurchaseFlowRepository,
	val congrats: PendingPurchaseQueue,
	val ledger: ClaimService,
	val analytics: AnalyticsSink,
) {
	/**
	 * Keyed by account id and cleared in full when the session generation changes, so a cached
	 * processor never outlives the generation it was built in.
	 */
	private val processors = LinkedHashMap<Int, PurchaseProcessor>()
	/**
	 * Maps a guest account id to the signed-in account it was bound to; bind writes it and
	 * evictEntry reads it.
	 */
	private val lastIdByAccount = LinkedHashMap<Int, Int>()
	private val mutex = Mutex()
	/**
	 * Generation the processors map was last filled under; while it is null, the first lookup
	 * clears the map.
	 */
	private var lastSyncVersion: Long? = null
	
	// Purchase-level dedup for outcomes
	private val reportedKeys = ConcurrentHashMap.newKeySet<String>()
	private val queuedKeys = ConcurrentHashMap.newKeySet<String>()
	
	// A guest entry whose data was moved to the signed-in account: drop that
	// account's cached processor and flush through the signed-in account.
	suspend fun evictEntry(key: CurrentState) {
		// Only guest entries can have been bound to another account, so signed-in entries return
		// at once.
		if (!key.anonymous) return
		val removedId = mutex.withLock {
			lastIdByAccount[key.accountId]
		} ?: return
		val current = session.currentAccount.value
		// Eviction goes ahead only if the bound account is still the one signed in and no sign-in
		// is under way; otherwise the cache is left unchanged.
		if (current == null || current.id != removedId || session.busy) return
		mutex.withLock {
			// Removing this processor makes the next lookup build a fresh one, which then sees the
			// migrated data.
			processors.remove(removedId)
		}
		try {
			flushPending()
		} catch (e: CancellationException) {
			throw e
		} catch (e: Exception) {
			// Best-effort flush; failures are ignored.
		}
	}
	
	
	suspend fun loadSnapshot(): ProcessorSnapshot? {
		// Null when the lookup finds that the session switched away from a signed-in account.
		val current = getOrCreateProcessor() ?: return null
		val accountId = current.accountId
		return ProcessorSnapshot(
			accountId,
			current.ledger.getSnapshot()
		)
	}
	
	suspend fun touchDelivery(orderRef: String) {
		val accountIdForTouch = session.currentAccount.value?.id ?: return
		val current = getOrCreateProcessor() ?: return
		// The touch applies only if the resolved processor belongs to the account read before the
		// lookup, so a switch in between skips it.
		if (current.accountId == accountIdForTouch) current.ledger.touchDeliveryTime(orderRef)
	}
	
	
	// ── Processor lookup ──────────────────────────────────────────
	
	private suspend fun getOrCreateProcessor(): CurrentState? {
		// Read before awaiting so that an account switch during the wait can be detected.
		val previousAccount = session.currentAccount.value
		val accountNow = session.awaitAccount()
		// A switch from one signed-in account to another aborts the lookup; a switch from a guest
		// is allowed because the guest's data is merged below.
		if (previousAccount != null && previousAccount.id != accountNow.id && !previousAccount.isGuest) {
			return null
		}
		
		// Moves the data of a pending guest account over to the signed-in account.
		if (!accountNow.isGuest) {
			// bind is called before the lock is taken because bind itself locks the same Mutex,
			// and that Mutex is not reentrant.
			session.takeGuestAccountId(accountNow.id)?.let { guestAccountId ->
				bind(guestAccountId, accountNow.id)
			}
		}
		
		val processor = mutex.withLock {
			val instanceIdNow = session.getGeneration()
			// Example: the cache was built under generation 7 and the session now reports 8, so
			// every processor is dropped and 8 is stored.
			if (lastSyncVersion == null || lastSyncVersion != instanceIdNow) {
				processors.clear()
				lastSyncVersion = session.getGeneration()
			}
			processors.getOrPut(accountNow.id) {
				// Every callback captures accountNow.id, so reports and checks from this processor
				// stay tied to that account even after the session switches.
				PurchaseProcessor(
					accountNow.id,
					records,
					{ order -> reportOrder(accountNow.id, order) },
					clock::millis,
					{ session.busy },
					{ orderRef, cookiesDomain -> verifyOrder(accountNow.id, orderRef, cookiesDomain) },
					flowStore,
					{ instanceId, orders -> sendBatch(accountNow.id, instanceId, orders) },
					{ flushPending() },
					{ result -> dispatchSignal(result) },
					{ input -> deliverEvent(input) },
					{ order -> submitReport(order) },
					{ order, first -> PurchaseDetectedHandler(this, accountNow).collect(order, first) },
				)
			}
		}
		return CurrentState(accountNow.id, accountNow.isGuest, processor)
	}
	
	/**
	 * True only when no sign-in is running, the generation matches and accountId is still signed
	 * in.
	 */
	internal fun isCurrent(instanceId: Long, accountId: Int): Boolean {
		if (session.busy || session.getGeneration() != instanceId) return false
		return session.currentAccount.value?.id == accountId
	}
	
	private fun reportFailure(order: PurchasePayload, reason: String): ReportOutcome {
		// add returns false for an orderRef already seen, so each order emits at most one deferred
		// event, while DEFERRED is returned every time.
		if (reportedKeys.add(order.orderRef)) {
			val event = PurchaseReports.buildPurchaseReport(order, ReportOutcome.DEFERRED, reason)
			analytics.trackEvent(event)
		}
		return ReportOutcome.DEFERRED
	}
	
	
	suspend fun flushPending() {
		if (session.busy) return
		val current = getOrCreateProcessor() ?: return
		try {
			current.ledger.flushPending()
		} finally {
			// Runs even when the flush throws, so a bound guest's processor is still evicted.
			evictEntry(current)
		}
	}
	
	suspend fun submitReport(request: PurchasePayload) {
		val current = getOrCreateProcessor() ?: return
		try {
			current.ledger.submitReport(request)
		} finally {
			evictEntry(current)
		}
	}
	
	suspend fun dispatchSignal(result: ScanResult) {
		val current = getOrCreateProcessor() ?: return
		try {
			current.ledger.handleScanResult(result)
		} finally {
			evictEntry(current)
		}
	}
	
	
	/** A closed tab: its awaiting checkouts are dropped from the account's flow state. */
	suspend fun forgetTab(tabId: String) {
		val current = getOrCreateProcessor() ?: return
		// The flow state is loaded and saved under the resolved account id.
		val flow = flowStore.loadState(current.accountId)
		flow.removeTab(tabId)
		flowStore.saveState(current.accountId, flow)
	}
	
	suspend fun deliverEvent(signal: WbOrdersInput) {
		val current = getOrCreateProcessor() ?: return
		try {
			current.ledger.handleOrders(signal)
		} finally {
			evictEntry(current)
		}
	}
	
	private suspend fun reportOrder(
		accountId: Int,
		order: PurchasePayload,
	): ReportOutcome {
		// A sign-in in progress defers the report instead of sending it.
		if (session.busy) return reportFailure(
			order,
			reason = "signing_in"
		)
		val account = session.awaitAccount()
		// The account this processor was built for must still be signed in; otherwise the order is
		// deferred with the reason "account_changed".
		if (account.id != accountId) {
			return reportFailure(
				order,
				reason = "account_changed"
			)
		}
		// A guest with reporting turned off gets one "guest_queued" event per order. The "guest:"
		// prefix keeps that key apart from the deferred-event key of the same orderRef.
		if (account.isGuest && !cashback.settings.value.guestPurchaseReportingEnabled) {
			if (reportedKeys.add("guest:${order.orderRef}")) {
				val params = buildMap<AnalyticsKey, Any> {
					put(
						AnalyticsKey.OUTCOME,
						"guest_queued"
					)
					put(
						AnalyticsKey.DELIVERY_STATE,
						PurchaseReports.toDeliveryStateKey(order)
					)
					PurchaseReports.findShopName(order)?.let {
						put(
							AnalyticsKey.SHOP,
							it
						)
					}
					put(
						AnalyticsKey.ORDER_REF,
						order.orderRef
					)
				}
				analytics.trackEvent(
					AnalyticsEvent(
						AnalyticsEventType.PURCHASE_REPORT_FINISHED,
						params
					)
				)
			}
			return ReportOutcome.DEFERRED
		}
		// Captured before the request so that the result can be discarded if the generation
		// changes while the request runs.
		val instanceId = session.getGeneration()
		if (session.busy) return reportFailure(
			order,
			reason = "signing_in"
		)
		// Only delivered orders can carry finalCheck. It is set when the setting is on,
		// reportedOrderId is null and orderId lacks the exact, case-sensitive text "#kept"; other
		// orders are sent unchanged.
		val effective: PurchasePayload = if (order.deliveryState == "DELIVERED") {
			order.copy(
				finalCheck = cashback.settings.value.finalCheckEnabled && order.reportedOrderId == null && !order.orderId.contains("#kept", ignoreCase = false),
			)
		} else {
			order
		}
		val outcome = try {
			api.submitPurchase(effective)
		} catch (e: CancellationException) {
			throw e
		} catch (e: Exception) {
			// Logs a deferred event whose reason is picked by exception type, then rethrows.
			// UnknownHostException, SocketTimeoutException and SSLException are IOException
			// subtypes, so they must come before the IOException branch.
			reportFailure(
				order,
				reason = when (e) {
					is ApiException -> "http_${e.code}"
					is EmptyBodyException -> "protocol"
					is UnknownHostException -> "dns"
					is SocketTimeoutException -> "timeout"
					is SSLException -> "tls"
					is IOException -> "transport"
					else -> "local"
				}
			)
			throw e
		}
		// The outcome is applied only if the session still has the same generation and account
		// with no sign-in running; otherwise the method throws below.
		if (!session.busy && session.getGeneration() == instanceId && session.currentAccount.value?.id == accountId) {
			val stateForSync = outcome.cashbackAmount
			if (stateForSync != null) {
				// Locking congrats makes the queue rebuild and the update of current appear
				// together to other code that synchronizes on it.
				synchronized(congrats) {
					val key = order.dedupKey
					val snapshot = congrats.queue.toList()
					val idx = snapshot.indexOfFirst {
						it.accountId == accountId && it.orderKey == key
					}
					// The rebuild keeps the order and replaces only the first match with a copy
					// whose estimate is the cashback amount; for example, [A, B, C] with B
					// matching becomes [A, B', C]. current is then set to the head of the queue.
					if (idx >= 0) {
						congrats.queue.clear()
						snapshot.forEachIndexed { i, item ->
							if (i == idx) {
								congrats.queue.addLast(
									item.copy(
										estimate = stateForSync
									)
								)
							} else congrats.queue.addLast(item)
						}
						congrats.current.value = congrats.queue.firstOrNull()
					}
				}
			}
			analytics.trackEvent(
				PurchaseReports.buildPurchaseReport(
					order,
					outcome,
					null
				)
			)
			// The status is normalized. For example, " Approved " becomes "approved" and maps to
			// CASHBACK_ACCRUED, while "REFUNDED" becomes "other" and maps to CASHBACK_DECLINED. A
			// null status sends no event.
			val event = outcome.status?.toString()?.trim()?.lowercase(Locale.ROOT)?.let { raw ->
				val state =
					raw.takeIf { it == "pending" || it == "approved" || it == "confirmed" || it == "declined" || it == "expired" } ?: "other"
				val analyticsKey = if (state == "pending" || state == "approved" || state == "confirmed") {
					AnalyticsEventType.CASHBACK_ACCRUED
				} else AnalyticsEventType.CASHBACK_DECLINED
				buildMap<AnalyticsKey, Any> {
					put(
						AnalyticsKey.DELIVERY_STATE,
						PurchaseReports.toDeliveryStateKey(order)
					)
					PurchaseReports.findShopName(order)?.let { put(AnalyticsKey.SHOP, it) }
					put(
						AnalyticsKey.ORDER_REF,
						order.orderRef
					)
					// The purchase id is kept only if it fits a non-negative Int; for example,
					// 3000000000 is dropped.
					outcome.purchaseId?.takeIf { it in 0..Int.MAX_VALUE }?.let {
						put(AnalyticsKey.PURCHASE_ID, it.toInt())
					}
					// Accrued events carry the status, amount and rate, with a missing, NaN or
					// infinite value sent as 0.0. Declined events carry only a reason, limited to
					// REASON_CODES and otherwise "other".
					if (analyticsKey == AnalyticsEventType.CASHBACK_ACCRUED) {
						put(AnalyticsKey.STATUS, state)
						put(AnalyticsKey.AMOUNT, outcome.cashbackAmount?.toDouble()?.takeIf { it.isFinite() } ?: 0.0)
						put(AnalyticsKey.RATE_PERCENT, outcome.ratePercent?.toDouble()?.takeIf { it.isFinite() } ?: 0.0)
					} else put(
						AnalyticsKey.REASON,
						outcome.declineReason?.trim()?.lowercase(Locale.ROOT)
							?.takeIf { it in PurchaseReports.REASON_CODES } ?: "other"
					)
				}.let { AnalyticsEvent(analyticsKey, it) }
			}
			event?.let { analytics.trackEvent(it) }
			return outcome
		}
		// Reached when the session moved during the request; the outcome is not returned.
		throw IllegalStateException("Account changed during the report")
	}
	
	
	private suspend fun verifyOrder(
		accountId: Int,
		orderRef: String,
		cookiesDomain: String,
	): Boolean {
		if (session.busy) return false
		if (session.awaitAccount().id != accountId) return false
		val instanceId = session.getGeneration()
		val ok = api.checkInTransit(
			cookiesDomain,
			orderRef
		)
		// True only if the in-transit check passes and the same account and generation are still
		// current after the network call.
		return ok && (!session.busy && session.getGeneration() == instanceId && session.currentAccount.value?.id == accountId)
	}
	
	
	suspend fun sendBatch(
		accountId: Int,
		instanceId: Long,
		orders: List<PurchasePayload>,
	): Any {
		// Each early exit returns empty totals.
		if (!isCurrent(instanceId, accountId)) return RestoreCounts()
		val current = getOrCreateProcessor() ?: return RestoreCounts()
		// The lookup awaits, and the session may change meanwhile, so both the account and
		// isCurrent are checked again.
		if (current.accountId != accountId || !isCurrent(
				instanceId,
				accountId
			)
		) return RestoreCounts()
		// drop runs isCurrent again each time it is called, and turns true once the captured
		// account or generation stops being current.
		return current.ledger.syncOrders(
			orders = orders,
			drop = { !isCurrent(instanceId, accountId) },
		)
	}
	
	
	/**
	 * Moves the guest data to accountId in page records, the flow store, cashback and the session.
	 * It then records the link for evictEntry and drops accountId's processor, so the next lookup
	 * builds a new one over the merged data.
	 */
	suspend fun bind(guestAccountId: Int, accountId: Int) {
		records.mapPageId(guestAccountId, accountId)
		flowStore.putIndex(guestAccountId, accountId)
		cashback.migrateAccount(guestAccountId, accountId)
		session.migrateAccount(guestAccountId, accountId)
		mutex.withLock {
			lastIdByAccount[guestAccountId] = accountId
			processors.remove(accountId)
		}
	}
}

// The session generation under the name this class reads it.
private fun SessionRepository.getGeneration(): Long = currentGeneration
