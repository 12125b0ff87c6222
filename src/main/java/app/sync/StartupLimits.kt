package app.sync

import app.api.ApiFactory
import app.cashback3.PurchaseSyncService
import app.core.ScrollerPosition
import app.library.MultiRoleHolder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// The members AppSync calls on the one-slot holders it is given.

/** A limiter letting at most [maxConcurrent] blocks run at once (AppSync's own limiter). */
fun ApiFactory(maxConcurrent: Int): ApiFactory = ApiFactory(Semaphore(maxConcurrent))

/** Runs [block] once one of the limiter's permits is free. */
suspend fun <T> ApiFactory.limit(block: suspend () -> T): T = (target as Semaphore).withPermit { block() }

/** Runs [block] with at most [permits] such blocks running at once, process-wide. */
suspend fun <T> ApiFactory.limit(permits: Int, block: suspend () -> T): T =
    sharedLimits.getOrPut(permits) { Semaphore(permits) }.withPermit { block() }

private val sharedLimits = ConcurrentHashMap<Int, Semaphore>()

/** Starts [block] in the wrapped scope. */
fun ApiFactory.launch(start: CoroutineStart, block: suspend CoroutineScope.() -> Unit): Job =
    (target as CoroutineScope).launch(start = start, block = block)

/** The history page the cashback history last reached (0 before any load). */
fun ScrollerPosition.loadFibonacciIndex(): Int = (target as PurchaseSyncService).state.value.historyPage

/** Sends the device's push registration (token, notification permission, app version) again. */
suspend fun MultiRoleHolder.refreshShortMeta() = registerPushToken()
