/*
 * Holds many unrelated coroutine bodies in one continuation class: kind, fixed by the constructor,
 * picks the body, and label records where a suspended body resumes. A caller starts a body through
 * invoke, which casts the receiver for that kind, asks f for a fresh worker with the same subject,
 * other and extra slots (or the receiver placed in extra), and then runs j on it with Unit. Most
 * bodies follow one pattern: at label 0 they check the incoming result, set label before each
 * suspending call, and return COROUTINE_SUSPENDED when the callee suspends. When resumed, j is
 * called again with the callee's result and the body continues from the stored label. subject,
 * other and extra are the only state kept across a suspension, so several bodies park locals in
 * extra or subject before suspending and read them back on resume.
 */
package app.coroutines

import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import android.webkit.WebView
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URI
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import java.util.regex.Pattern

/**
 * Bodies of several suspend lambdas that share one continuation class. [kind] selects the body,
 * [label] holds the resume point of its state machine.
 */
class SuspendWorker : ib.SuspendLambda, qb.Function2 {
    /**
     * Set once by a constructor; f, invoke and j all switch on it. Any value without its own
     * branch, in practice 25 from the CompletableDeferredImpl constructor, falls into the else
     * branches.
     */
    @JvmField
    val kind: Int

    /**
     * First per-body slot whose type depends on kind. It is a var because kind 20 stores its sync
     * lock here before suspending, so the label 2 resume can unlock it.
     */
    @JvmField
    var subject: Any? = null

    /**
     * Second per-body slot, fixed after construction. For kinds 0 and 25 it holds the
     * SuspendLambda that the body invokes; j casts it back to Function2 to call it.
     */
    @JvmField
    val other: Any?

    @JvmField
    var extra: Any? = null

    /**
     * Resume point of the running body, starting at 0 and raised just before each suspending call.
     * Kind 21 stores a key index here instead, which is why f copies label into the new worker
     * only for that kind.
     */
    @JvmField
    var label: Int = 0

    /**
     * Template for kind 25: runs block with the scope that f puts in extra and completes deferred
     * with the value or the failure.
     */
    constructor(deferred: bc.CompletableDeferredImpl, block: qb.Function2, completion: coroutine.core.Continuation) : super(2, completion) {
        kind = 25
        subject = deferred
        other = block as ib.SuspendLambda
    }

    /**
     * Template for kind 0: suspends on awaited first, then runs block with the scope that f puts
     * in extra.
     */
    constructor(awaited: bc.f1_2, block: qb.Function2, completion: coroutine.core.Continuation) : super(2, completion) {
        kind = 0
        subject = awaited
        other = block as ib.SuspendLambda
    }

    /**
     * General form for kinds whose body needs only subject and other from the template; extra
     * stays null until f puts the invoke receiver there or the body parks a local in it.
     */
    constructor(subject: Any?, other: Any?, completion: coroutine.core.Continuation, kind: Int) : super(2, completion) {
        this.kind = kind
        this.subject = subject
        this.other = other
    }

    /**
     * General form for kinds that carry a third value from the template in extra; f uses it for
     * kinds 1, 2, 4, 5, 6, 8, 10, 11, 12 and 14, and those kinds ignore the invoke receiver.
     */
    constructor(extra: Any?, subject: Any?, other: Any?, completion: coroutine.core.Continuation, kind: Int) : super(2, completion) {
        this.kind = kind
        this.extra = extra
        this.subject = subject
        this.other = other
    }

    /**
     * Template for kind 15: invokes block with value and cancels scope once block returns.
     */
    constructor(block: qb.Function2, value: Any?, scope: bc.CoroutineScope, completion: coroutine.core.Continuation) : super(2, completion) {
        kind = 15
        subject = block
        extra = value
        other = scope
    }

    /**
     * Template for kind 9: reads key from the first preferences snapshot of store and returns
     * fallback when the snapshot or the value is missing.
     */
    constructor(store: v8.PreferencesStore, key: f4.e_2, fallback: Any?, completion: coroutine.core.Continuation) : super(2, completion) {
        kind = 9
        subject = store
        other = key
        extra = fallback
    }

    // The key index is kept in [label]; this body has no suspension points.
    constructor(store: wc.JsonPreferenceStore, index: Int, row: app.cashback.model.TaskRow, completion: coroutine.core.Continuation) : super(2, completion) {
        kind = 21
        subject = store
        label = index
        other = row
    }

    /**
     * Template for kind 20: only other is set here; f places the Transactor receiver in extra.
     */
    constructor(tracker: x4.k0_2, completion: coroutine.core.Continuation) : super(2, completion) {
        kind = 20
        other = tracker
    }

    /**
     * Body of kind 6. Labels are 0 at the start, 1 after cancelling the view model's pending job
     * and 2 after service.submit. The body turns the submit result into analytics events and a
     * uiState update, then refreshes. Every exit, whether normal or thrown, finishes by applying
     * the same uiState copy.
     */
    private fun runAuthBonus(state: Any?): Any? {
        val task = subject as app.cashback.model.SubmitTask
        val viewModel = extra as cashback.tasks.ui.TasksViewModel
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        val current = label
        if (current != 0 && current != 1 && current != 2) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Only the first run checks the result here. At labels 1 and 2 the check happens inside
        // the try blocks, so a failed resume goes through the same analytics and error-state
        // handling as a failed submit.
        if (current == 0) {
            s5.ResultKt.throwOnFailure(state)
        }
        try {
            try {
                var outcome: Any? = state
                if (current == 0) {
                    // Cancels any earlier job and waits for it to finish before this submission
                    // starts; when no job is pending, the body goes straight on to submit.
                    val pending = viewModel.pendingJob
                    if (pending != null) {
                        label = 1
                        if (bc.c0_2.cancelAndJoin(pending, this) === suspended) {
                            return suspended
                        }
                    }
                } else {
                    s5.ResultKt.throwOnFailure(state)
                }
                // Skipped when resuming at label 2, where outcome already holds the submit result.
                // It runs when resuming at label 1, or when cancelAndJoin completed without
                // suspending.
                if (current != 2) {
                    val service = viewModel.claimService
                    label = 2
                    outcome = service.submit(task, this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                // Three results are handled: Claimed, ClaimRejected and NoResult.INSTANCE; any
                // other value throws. NoResult skips the event and state branches but still
                // reaches refresh.
                val submitResult = outcome as rewards.SubmitResult
                if (submitResult is rewards.Claimed) {
                    if (yb.t_2.u(task.kind, "AUTH_BONUS", true)) {
                        val bonus = submitResult.bonus
                        if (bonus != null) {
                            val initialState = other as cashback.tasks.ui.TasksUiState
                            // Counts the user's connections for which isConnected is true. The
                            // ++connectedCount < 0 test fires only if the Int counter wraps past
                            // Int.MAX_VALUE.
                            var connectedCount = 0
                            for (connection in initialState.user.connections as Iterable<*>) {
                                if ((connection as app.cashback.model.Connection).isConnected() && ++connectedCount < 0) {
                                    cd.l_2.throwCountOverflow()
                                }
                            }
                            val map = db.c0_2.mapOf(
                                    cb.Pair(analytics.AnalyticsKey.AMOUNT, bonus.toDouble()),
                                    cb.Pair(analytics.AnalyticsKey.CONNECTED_COUNT, connectedCount))
                            viewModel.analytics.t(analytics.AnalyticsEvent(analytics.AnalyticsEvent2.AUTH_BONUS_CLAIMED, map))
                        }
                    }

                    // TASK_COMPLETED is recorded for every Claimed result; the kind is lowercased
                    // with Locale.ROOT so the value does not depend on the device locale, for
                    // example AUTH_BONUS becomes auth_bonus. AMOUNT is added only when the amount
                    // is non-null.
                    val analytics = viewModel.analytics
                    val params = eb.MapBuilder()
                    params.put(analytics.AnalyticsKey.KIND, task.kind.lowercase(Locale.ROOT))
                    val amount = submitResult.amount
                    if (amount != null) params.put(analytics.AnalyticsKey.AMOUNT, amount.toDouble())
                    analytics.t(analytics.AnalyticsEvent(analytics.AnalyticsEvent2.TASK_COMPLETED, params.build()))
                    // CONGRATS_SHOWN is sent only when there is an amount to show, with TRIGGER
                    // set to task.
                    val shownAmount = submitResult.amount
                    if (shownAmount != null) {
                        val map = db.c0_2.mapOf(
                                cb.Pair(analytics.AnalyticsKey.TRIGGER, "task"),
                                cb.Pair(analytics.AnalyticsKey.AMOUNT, shownAmount.toDouble()))
                        viewModel.analytics.t(analytics.AnalyticsEvent(analytics.AnalyticsEvent2.CONGRATS_SHOWN, map))
                    }
                    // Reads the current value and retries compareAndSet until no other writer
                    // changed uiState in between, so a concurrent update is not overwritten by a
                    // stale copy. The same loop shape is used for every uiState write in this
                    // method.
                    val uiState = viewModel.uiState
                    do {
                        val value = uiState.value
                    } while (
                        !uiState.compareAndSet(
                            value,
                            cashback.tasks.ui.TasksUiState.copy(
                                value as cashback.tasks.ui.TasksUiState,
                                null,
                                null,
                                false,
                                null,
                                submitResult.amount,
                                null,
                                null,
                                111
                            )
                        )
                    )
                } else if (submitResult is rewards.ClaimRejected) {
                    if (yb.t_2.u(task.kind, "AUTH_BONUS", true)) {
                        // Only CAP_REACHED maps to cap_reached; every other status is reported as
                        // conflict.
                        val reason = if (submitResult.status == app.cashback.model.RewardCapStatus.CAP_REACHED) "cap_reached" else "conflict"
                        val map = db.d0_2.mapOf(cb.Pair(analytics.AnalyticsKey.REASON, reason))
                        viewModel.analytics.t(analytics.AnalyticsEvent(analytics.AnalyticsEvent2.AUTH_BONUS_CLAIM_FAILED, map))
                    }
                    val uiState = viewModel.uiState
                    do {
                        val value = uiState.value
                    } while (
                        !uiState.compareAndSet(
                            value,
                            cashback.tasks.ui.TasksUiState.copy(
                                value as cashback.tasks.ui.TasksUiState,
                                null,
                                null,
                                false,
                                submitResult.status,
                                null,
                                null,
                                null,
                                119
                            )
                        )
                    )
                } else if (submitResult != rewards.NoResult.INSTANCE) {
                    // An unexpected result type is thrown here, inside the try, so it goes to the
                    // catch blocks below rather than reaching refresh.
                    throw bc.t_2()
                }
                // Reached after Claimed, ClaimRejected or NoResult, and only when no exception was
                // thrown.
                viewModel.refresh()
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) {
                // CancellationException is rethrown by the clause above, so this failure analytics
                // only covers ordinary exceptions. For an ApiException the status picks the
                // reason: 404 gives client and 503 gives server. A SocketTimeoutException keeps
                // timeout, any other IOException gives offline, and everything else gives other.
                if (yb.t_2.u(task.kind, "AUTH_BONUS", true)) {
                    var reason = "timeout"
                    if (e is app.network.ApiException) {
                        val statusCode = e.statusCode
                        reason = if (statusCode == 401) "needs_auth"
                            else if (statusCode == 403) "forbidden"
                            else if (statusCode == 408) "timeout"
                            else if (statusCode == 422) "invalid_input"
                            else if (statusCode == 429) "rate_limited"
                            else if (500 <= statusCode && statusCode < 600) "server"
                            else "client"
                    }
                    else if (e !is SocketTimeoutException) { reason = if (e is IOException) "offline" else "other" }
                    val map = db.d0_2.mapOf(cb.Pair(analytics.AnalyticsKey.REASON, reason))
                    viewModel.analytics.t(analytics.AnalyticsEvent(analytics.AnalyticsEvent2.AUTH_BONUS_CLAIM_FAILED, map))
                }
                // An unauthorized failure is also passed to the auth handler, in addition to the
                // error message stored in uiState below.
                if (app.cashback.routes.ErrorUtils.isUnauthorized(e)) {
                    viewModel.authHandler.handleUnauthorized()
                }
                // Stores the message that ErrorUtils derives from the exception, using the same
                // compare-and-set retry loop.
                val uiState = viewModel.uiState
                do {
                    val value = uiState.value
                } while (
                    !uiState.compareAndSet(
                        value,
                        cashback.tasks.ui.TasksUiState.copy(
                            value as cashback.tasks.ui.TasksUiState,
                            null,
                            null,
                            false,
                            null,
                            null,
                            app.cashback.routes.ErrorUtils.messageOf(e),
                            null,
                            95
                        )
                    )
                )
            }
        } catch (e: Throwable) {
            // Catches whatever leaves the inner try, including the rethrown cancellation and
            // anything thrown by the catch block itself. It applies the same final uiState copy as
            // the normal exit below and then rethrows.
            val uiState = viewModel.uiState
            do {
                val value = uiState.value
            } while (
                !uiState.compareAndSet(
                    value,
                    cashback.tasks.ui.TasksUiState.copy(value as cashback.tasks.ui.TasksUiState, null, null, false, null, null, null, null, 123)
                )
            )
            throw e
        }
        // Normal completion applies the same copy as the throwable path. A return of
        // COROUTINE_SUSPENDED above skips it, because the body has not finished yet.
        val uiState = viewModel.uiState
        do {
            val value = uiState.value
        } while (
            !uiState.compareAndSet(
                value,
                cashback.tasks.ui.TasksUiState.copy(value as cashback.tasks.ui.TasksUiState, null, null, false, null, null, null, null, 123)
            )
        )
        return cb.Unit.INSTANCE
    }

    /**
     * Body of kind 14. It loads the items for the link's url and title through the repository;
     * label 1 means the load suspended and state now holds the list. It then writes the list into
     * the view model's state only if that state still matches the filter this load was started
     * for.
     */
    private fun loadAndStoreList(state: Any?): Any? {
        val link = subject as app.browser3.Link
        val url = link.url
        val viewModel = extra as app.assistant3.LinkViewModel
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        var loaded = state
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            s5.ResultKt.throwOnFailure(state)
        } else {
            s5.ResultKt.throwOnFailure(state)
            val repository = viewModel.repository
            label = 1
            loaded = repository.loadItems(url, link.title, this)
            if (loaded === suspended) {
                return suspended
            }
        }
        // From here on the code runs the same on first entry and on resume: loaded is either the
        // direct return value or the value passed in on resume.
        val list = loaded as List<*>
        val stateFlow = viewModel.state
        val expected = other as app.assistant3.LinkState
        var value: Any?
        var next: app.assistant3.LinkState
        do {
            value = stateFlow.value
            next = value as app.assistant3.LinkState
            // Guards against a stale load. The list is applied only if the current filter key
            // equals the one in the captured state, the filter has no tags, and the shown link
            // still has the same url. Otherwise next stays the current value and the compareAndSet
            // only confirms it.
            if (next.source.filter.key == expected.source.filter.key && next.source.filter.tags.isEmpty()) {
                val current = next.link
                if ((if (current != null) current.url else null) == url) {
                    next = app.assistant3.LinkState.copy(next, null, null, null, false, list, null, null, null, 239)
                }
            }
        } while (!stateFlow.compareAndSet(value, next))
        return cb.Unit.INSTANCE
    }

    /**
     * Body of kind 16: turns the subject function into a snapshot flow and collects it with a
     * collector built from a new ref, the scope in extra and the block in other. The body
     * completes only when that collection returns.
     */
    private fun startBackgroundInit(state: Any?): Any? {
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            s5.ResultKt.throwOnFailure(state)
        } else {
            s5.ResultKt.throwOnFailure(state)
            val scope = extra as bc.CoroutineScope
            val ref = kotlin.jvm.internal.x_2(0)
            val flow = z0.b_2.snapshotFlow(subject as qb.Function0)
            val collector = ec.u_2(ref, scope, other as qb.Function2, 4)
            label = 1
            if (flow.collect(collector, this) === suspended) {
                return suspended
            }
        }
        return cb.Unit.INSTANCE
    }

    /**
     * Body of kind 17: passes the target taken from other's n and the event receiver held in extra
     * to the handler's d call. The body finishes when that call finishes.
     */
    private fun dispatchRequest(state: Any?): Any? {
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            s5.ResultKt.throwOnFailure(state)
        } else {
            s5.ResultKt.throwOnFailure(state)
            val event = extra as w0.f0_2
            val handler = subject as qb.f_2
            val target = (other as w0.n_2).n
            label = 1
            if (handler.d(target, event, this) === suspended) {
                return suspended
            }
        }
        return cb.Unit.INSTANCE
    }

    /**
     * Body of kind 18: like kind 17, but the invoke receiver is a Pair. Its first element is the
     * event and its second is an extra value passed along to the handler's g call.
     */
    private fun dispatchWithValue(state: Any?): Any? {
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            s5.ResultKt.throwOnFailure(state)
        } else {
            s5.ResultKt.throwOnFailure(state)
            val pair = extra as cb.Pair
            val event = pair.first as w0.f0_2
            val value = pair.second
            val handler = subject as qb.g_2
            val target = (other as w0.n_2).n
            label = 1
            if (handler.g(target, event, value, this) === suspended) {
                return suspended
            }
        }
        return cb.Unit.INSTANCE
    }

    /**
     * Body of kind 19. It marks busy as true and makes the tooltip call with PreventUserInput
     * priority. Afterwards, if tooltip.b() is true, it suspends on FlowKt.h with busy and a
     * condition. Labels: 1 after the main call, 2 after the wait on the normal path, and 3 after
     * the wait on the failure path.
     */
    private fun runPreventingUserInput(state: Any?): Any? {
        val busy = subject as app.review.MutableStateFlow
        val tooltip = other as v0.u4_2
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        var failure: Throwable? = null
        when (label) {
            0 -> {
                s5.ResultKt.throwOnFailure(state)
                try {
                    (busy as app.review.StateFlowImpl).updateState(null, true)
                    label = 1
                    if (tooltip.c(app.dispatch3.MutatePriority.PreventUserInput, this) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    // A failure is held rather than thrown, so the follow-up wait below still runs
                    // before the exception is rethrown.
                    failure = e
                }
            }
            1 -> {
                try {
                    s5.ResultKt.throwOnFailure(state)
                } catch (e: Throwable) {
                    failure = e
                }
            }
            // Resume after the normal-path wait: the body is done unless the wait itself failed.
            2 -> {
                s5.ResultKt.throwOnFailure(state)
                return cb.Unit.INSTANCE
            }
            // Resume after the failure-path wait: the saved failure is rethrown. If the wait
            // itself failed, throwOnFailure throws that error first instead.
            3 -> {
                val pending = extra as Throwable
                s5.ResultKt.throwOnFailure(state)
                throw pending
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Covers failures from the main call, from its resume, and from setting busy.
        if (failure != null) {
            if (tooltip.b()) {
                val condition = dg.l_2(tooltip, null, 4)
                // The failure is kept in extra because locals do not survive the suspension; label
                // 3 reads it back.
                extra = failure
                label = 3
                if (app.review.FlowKt.h(busy, condition, this) === suspended) {
                    return suspended
                }
            }
            // Reached when tooltip.b() is false or the wait returned without suspending; either
            // way the held failure propagates.
            throw failure
        }
        // Same wait as the failure path, but the body then completes normally through label 2.
        if (tooltip.b()) {
            val condition = dg.l_2(tooltip, null, 4)
            label = 2
            if (app.review.FlowKt.h(busy, condition, this) === suspended) {
                return suspended
            }
        }
        return cb.Unit.INSTANCE
    }

    /**
     * Body of kind 20. It first asks the transactor whether a transaction is already open, and
     * returns at once if so. Otherwise it holds syncLock and, under tableLock, compares the
     * counters in b with the flags in c to build one op per index. It runs a transaction only when
     * some op changed. Every path after syncLock.lock() unlocks it, and the paths that reach the
     * end or label 2 also reset f to false.
     */
    private fun syncLockState(state: Any?): Any? {
        val done = cb.Unit.INSTANCE
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        val transactor: x4.Transactor
        val inTransaction: Any?
        when (label) {
            0 -> {
                s5.ResultKt.throwOnFailure(state)
                // The invoke receiver arrives in extra; it stays there across the inTransaction
                // suspension so that label 1 can recover it.
                transactor = extra as x4.Transactor
                extra = transactor
                label = 1
                inTransaction = transactor.inTransaction(this)
                if (inTransaction === suspended) {
                    return suspended
                }
            }
            1 -> {
                transactor = extra as x4.Transactor
                s5.ResultKt.throwOnFailure(state)
                // On resume the transactor comes back from extra and the Boolean answer arrives as
                // state.
                inTransaction = state
            }
            // Resume after withTransaction. The lock and table states were parked in subject and
            // extra before suspending, so f is reset and syncLock is released whether the
            // transaction succeeded or failed.
            2 -> {
                val syncLock = subject as ReentrantLock
                val tableStates = extra as x4.m_2
                try {
                    s5.ResultKt.throwOnFailure(state)
                } catch (e: Throwable) {
                    tableStates.f = false
                    syncLock.unlock()
                    throw e
                }
                tableStates.f = false
                syncLock.unlock()
                return done
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Already inside a transaction: nothing is synced and no lock is taken.
        if (inTransaction as Boolean) {
            return done
        }
        val tracker = other as x4.k0_2
        val tableStates = tracker.h
        val syncLock = tableStates.e
        // Locks are taken in a fixed order, syncLock first and then tableLock, and tableLock is
        // released before the possible transaction below.
        syncLock.lock()
        var ops: Array<x4.l_2?>? = null
        try {
            tableStates.f = true
            val tableLock = tableStates.a
            tableLock.lock()
            try {
                // Ops are rebuilt only when d is set, and d is cleared at once, so a later call
                // finds nothing to do unless d is set again elsewhere.
                if (tableStates.d) {
                    tableStates.d = false
                    val length = tableStates.b.size
                    val pendingOps = arrayOfNulls<x4.l_2>(length)
                    var changed = false
                    // Example: if b = [2, 0, 0] and c = [false, true, false], then ops = [ADD,
                    // REMOVE, NO_OP], c becomes [true, false, false], and changed is true.
                    for (index in 0 until length) {
                        val observed = tableStates.b[index] > 0L
                        val observedFlags = tableStates.c
                        val op: x4.l_2
                        if (observed != observedFlags[index]) {
                            observedFlags[index] = observed
                            op = if (observed) x4.l_2.ADD else x4.l_2.REMOVE
                            changed = true
                        } else {
                            op = x4.l_2.NO_OP
                        }
                        pendingOps[index] = op
                    }
                    // When no index changed, ops is null and no transaction is started.
                    ops = if (changed) pendingOps else null
                } else {
                    ops = null
                }
            } finally {
                tableLock.unlock()
            }
        } catch (e: Throwable) {
            syncLock.unlock()
            throw e
        }
        try {
            if (ops != null && ops.size != 0) {
                // The transaction runs with IMMEDIATE type and a block given the ops, tracker and
                // transactor.
                val block = x4.j0_2(ops, tracker, transactor, null)
                // Lock and table states move into the instance slots because locals are lost
                // across the suspension. Label 2 reads them back to finish the cleanup.
                extra = tableStates
                subject = syncLock
                label = 2
                val outcome = transactor.withTransaction(x4.SQLiteTransactionType.IMMEDIATE, block, this)
                if (outcome === suspended) {
                    return suspended
                }
            }
        } catch (e: Throwable) {
            tableStates.f = false
            syncLock.unlock()
            throw e
        }
        // Reached when there was nothing to apply or the transaction completed without suspending.
        tableStates.f = false
        syncLock.unlock()
        return done
    }

    /**
     * Body of kind 21, with no suspension points. It encodes the row to JSON with the store's Json
     * instance and writes the text into the preferences receiver in extra, under the key that
     * keyFor derives from the index held in label.
     */
    private fun serializeAndStore(state: Any?): Any? {
        val preferences = extra as f4.MutablePreferences
        s5.ResultKt.throwOnFailure(state)
        val store = subject as wc.JsonPreferenceStore
        val key = wc.JsonPreferenceStore.keyFor(label)
        val json: json.Json = store.json
        val row = other as app.cashback.model.TaskRow
        val text = json.encodeToString(app.cashback.model.TaskRow.serializer(), row)
        preferences.set(key, text)
        return cb.Unit.INSTANCE
    }

    /**
     * Body of kind 22. It calls the runner's d with the scope and target and then returns
     * COROUTINE_SUSPENDED unconditionally, so the body completes only when something resumes this
     * continuation. That resume lands at label 1 and returns Unit.
     */
    private fun dispatchSubmit(state: Any?): Any? {
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            s5.ResultKt.throwOnFailure(state)
            return cb.Unit.INSTANCE
        }
        s5.ResultKt.throwOnFailure(state)
        val scope = extra as bc.CoroutineScope
        val runner = subject as z0.u1_2
        val target = other as z0.v0_2
        label = 1
        runner.d(scope, target, this)
        return hb.CoroutineSingletons.COROUTINE_SUSPENDED
    }

    /**
     * Body of kind 23. With EmptyCoroutineContext, the flow is collected directly into the
     * produce-state scope at label 1. With any other context, the collection runs inside
     * withContext with that context at label 2. Both labels resume the same way.
     */
    private fun collectFlow(state: Any?): Any? {
        val flow = other as app.review.Flow
        val context = subject as coroutine.core.CoroutineContext
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        if (label == 0) {
            s5.ResultKt.throwOnFailure(state)
            val scope = extra as z0.ProduceStateScope
            if (context == coroutine.core.EmptyCoroutineContext.INSTANCE) {
                val collector = m4.a_2(scope, 2)
                label = 1
                if (flow.collect(collector, this) === suspended) {
                    return suspended
                }
            } else {
                val block = m4.b_2(flow, scope, null, 1)
                label = 2
                if (bc.c0_2.withContext(context, block, this) === suspended) {
                    return suspended
                }
            }
        } else {
            if (label != 1 && label != 2) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            s5.ResultKt.throwOnFailure(state)
        }
        return cb.Unit.INSTANCE
    }

    /**
     * Body of kind 24: stores the value returned by source.a into ref.a. The ref is parked in
     * extra so the label 1 resume can still reach it.
     */
    private fun awaitAndAssign(state: Any?): Any? {
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        var value = state
        val ref: kotlin.jvm.internal.x_2
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ref = extra as kotlin.jvm.internal.x_2
            s5.ResultKt.throwOnFailure(value)
        } else {
            s5.ResultKt.throwOnFailure(value)
            ref = subject as kotlin.jvm.internal.x_2
            val source = other as z4.r_2
            extra = ref
            label = 1
            val awaited = source.a(this)
            if (awaited === suspended) {
                return suspended
            }
            value = awaited
        }
        ref.a = value
        return cb.Unit.INSTANCE
    }

    /**
     * Builds the worker that actually runs a body, so the template this is called on can be
     * invoked repeatedly without sharing label or parked locals. It copies the slots into a new
     * instance of the same kind. For kinds 0, 3, 7, 13, 16, 17, 18, 20, 21, 22, 23 and 25, the
     * invoke receiver passed as value is stored in extra. Other kinds keep the template's extra or
     * have none, and ignore value.
     */
    override fun f(completion: coroutine.core.Continuation, value: Any?): coroutine.core.Continuation {
        when (kind) {
            0 -> {
                val worker = SuspendWorker(subject as bc.f1_2, other as ib.SuspendLambda as qb.Function2, completion)
                worker.extra = value
                return worker
            }
            1 -> return SuspendWorker(extra as app.core.SeekableTransitionState, subject as z0.MutableState, other as z0.MutableFloatState, completion, 1)
            2 -> return SuspendWorker(extra as s5.WorkerWrapper, subject as r5.ListenableWorker, other as app.browser.WorkForegroundUpdater, completion, 2)
            3 -> {
                val worker = SuspendWorker(subject as WebView, other as app.webview.PageInspector, completion, 3)
                worker.extra = value
                return worker
            }
            4 -> return SuspendWorker(extra as h1.PageParser, subject as String, other as String, completion, 4)
            5 -> return SuspendWorker(extra as assistant2.LinkRepository, subject as String, other as String, completion, 5)
            6 -> return SuspendWorker(extra as cashback.tasks.ui.TasksViewModel, subject as app.cashback.model.SubmitTask, other as cashback.tasks.ui.TasksUiState, completion, 6)
            7 -> {
                val worker = SuspendWorker(subject as r5.Constraints, other as v5.NetworkRequestConstraintController, completion, 7)
                worker.extra = value
                return worker
            }
            8 -> return SuspendWorker(extra as kotlin.jvm.internal.a0_2, subject as z5.WorkSpec, other as v5.OnConstraintsStateChangedListener, completion, 8)
            // Kind 9 keeps the template's fallback in extra instead of taking the receiver.
            9 -> return SuspendWorker(subject as v8.PreferencesStore, other as f4.e_2, extra, completion)
            10 -> return SuspendWorker(extra as v8.PreferencesStore, subject as f4.e_2, other as Long?, completion, 10)
            11 -> return SuspendWorker(extra as androidx.lifecycle.LifecycleOwner, subject as app.review.Flow, other as z0.MutableState, completion, 11)
            12 -> return SuspendWorker(extra as assistant.FeedState, subject as z0.MutableState, other as y.q_2, completion, 12)
            13 -> {
                val worker = SuspendWorker(subject as app.assistant3.LinkViewModel, other as app.browser3.Link, completion, 13)
                worker.extra = value
                return worker
            }
            14 -> return SuspendWorker(extra as app.assistant3.LinkViewModel, subject as app.browser3.Link, other as app.assistant3.LinkState, completion, 14)
            // Kind 15 keeps the template's value in extra; the receiver is ignored.
            15 -> return SuspendWorker(subject as qb.Function2, extra, other as bc.CoroutineScope, completion)
            16 -> {
                val worker = SuspendWorker(subject as qb.Function0, other as qb.Function2, completion, 16)
                worker.extra = value
                return worker
            }
            17 -> {
                val worker = SuspendWorker(subject as qb.f_2, other as w0.n_2, completion, 17)
                worker.extra = value
                return worker
            }
            18 -> {
                val worker = SuspendWorker(subject as qb.g_2, other as w0.n_2, completion, 18)
                worker.extra = value
                return worker
            }
            19 -> return SuspendWorker(subject as app.review.MutableStateFlow, other as v0.u4_2, completion, 19)
            20 -> {
                val worker = SuspendWorker(other as x4.k0_2, completion)
                worker.extra = value
                return worker
            }
            21 -> {
                // The template's label carries the key index for kind 21, so it is passed on here
                // rather than reset.
                val worker = SuspendWorker(subject as wc.JsonPreferenceStore, label, other as app.cashback.model.TaskRow, completion)
                worker.extra = value
                return worker
            }
            22 -> {
                val worker = SuspendWorker(subject as z0.u1_2, other as z0.v0_2, completion, 22)
                worker.extra = value
                return worker
            }
            23 -> {
                val worker = SuspendWorker(subject as coroutine.core.CoroutineContext, other as app.review.Flow, completion, 23)
                worker.extra = value
                return worker
            }
            24 -> return SuspendWorker(subject as kotlin.jvm.internal.x_2, other as z4.r_2, completion, 24)
            else -> {
                val worker = SuspendWorker(subject as bc.CompletableDeferredImpl, other as ib.SuspendLambda as qb.Function2, completion)
                worker.extra = value
                return worker
            }
        }
    }

    /**
     * Casts p1 to the receiver type that kind expects, so a wrong receiver fails with
     * ClassCastException before any body code runs. It then creates the running worker through f
     * and starts it with Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val receiver: Any? = when (kind) {
            7 -> p1 as dc.ProducerScope
            17 -> p1 as w0.f0_2
            18 -> p1 as cb.Pair
            20 -> p1 as x4.Transactor
            21 -> p1 as f4.MutablePreferences
            23 -> p1 as z0.ProduceStateScope
            else -> p1 as bc.CoroutineScope
        }
        val create = f(p2 as coroutine.core.Continuation, receiver) as SuspendWorker
        // Kind 21 cannot suspend, so its return value is dropped and Unit is returned.
        if (kind == 21) {
            create.j(cb.Unit.INSTANCE)
            return cb.Unit.INSTANCE
        }
        return create.j(cb.Unit.INSTANCE)
    }

    /**
     * Runs or resumes the body for kind with result, which is Unit on the first call and the
     * callee's outcome on a resume. The return value is the body's result, or COROUTINE_SUSPENDED
     * while it waits.
     */
    override fun j(result: Any?): Any? {
        val suspended = hb.CoroutineSingletons.COROUTINE_SUSPENDED
        when (kind) {
            // Kind 0: suspends on the awaited value's i call and then invokes the block with the
            // scope receiver. The scope survives the first suspension in extra; label 2 is the
            // resume after the block.
            0 -> {
                val scope: bc.CoroutineScope
                when (label) {
                    0 -> {
                        s5.ResultKt.throwOnFailure(result)
                        scope = extra as bc.CoroutineScope
                        val awaited = subject as bc.f1_2
                        extra = scope
                        label = 1
                        if (awaited.i(this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        scope = extra as bc.CoroutineScope
                        s5.ResultKt.throwOnFailure(result)
                    }
                    2 -> {
                        s5.ResultKt.throwOnFailure(result)
                        return cb.Unit.INSTANCE
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val block = other as ib.SuspendLambda
                // extra is cleared before the block runs, so the worker no longer holds the scope
                // while the block is suspended.
                extra = null
                label = 2
                if ((block as qb.Function2).invoke(scope, this) === suspended) {
                    return suspended
                }
                return cb.Unit.INSTANCE
            }
            // Kind 1: with more than one back stack entry, seeks the transition to the current
            // progress toward the entry just below the top. For example, with [A, B, C] it seeks
            // toward B. With one entry or none it finishes at once.
            1 -> {
                val backStack: z0.State = subject as z0.MutableState
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                } else {
                    s5.ResultKt.throwOnFailure(result)
                    if ((backStack.value as List<*>).size > 1) {
                        val entry = (backStack.value as List<*>).get((backStack.value as List<*>).size - 2) as r4.NavBackStackEntry
                        val transition = extra as app.core.SeekableTransitionState
                        val progress = (other as z0.MutableFloatState).floatValue
                        label = 1
                        if (transition.seekTo(progress, entry, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return cb.Unit.INSTANCE
            }
            // Kind 2: before starting the worker, an expedited spec on SDK versions below 31 runs
            // an a6.s_2 block on the main thread executor through withContext. The body then logs,
            // calls startWork and returns the outcome of awaitWithin directly, which may be
            // COROUTINE_SUSPENDED. Label 2 passes the resumed value through as the body's result.
            2 -> {
                val worker = subject as r5.ListenableWorker
                val wrapper = extra as s5.WorkerWrapper
                val spec = wrapper.workSpec
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        s5.ResultKt.throwOnFailure(result)
                        return result
                    }
                    s5.ResultKt.throwOnFailure(result)
                } else {
                    s5.ResultKt.throwOnFailure(result)
                    val context = wrapper.appContext
                    val updater = other as app.browser.WorkForegroundUpdater
                    val taskExecutor = wrapper.workTaskExecutor
                    label = 1
                    var foreground: Any? = cb.Unit.INSTANCE
                    if (spec.expedited && Build.VERSION.SDK_INT < 31) {
                        val mainThreadExecutor = taskExecutor.mainThreadExecutor
                        val dispatched = bc.c0_2.withContext(
                                bc.c0_2.from(mainThreadExecutor),
                                a6.s_2(worker, spec, updater, context, null, 0),
                                this)
                        if (dispatched === suspended) {
                            foreground = dispatched
                        }
                    }
                    if (foreground === suspended) {
                        return suspended
                    }
                }
                // Logs the worker class name at debug level before startWork is called.
                r5.Logger.get().debug(s5.WorkerWrapperKt.TAG, "Starting work for " + spec.workerClassName)
                val future = worker.startWork()
                label = 2
                return s5.WorkerWrapperKt.awaitWithin(future, worker, this)
            }
            // Kind 3: runs the inspector's script in the WebView and suspends on a cancellable
            // continuation that ScriptResultCallback is given, together with the scope. getResult
            // returns the value if it is already there, otherwise COROUTINE_SUSPENDED; label 1
            // returns the resumed value as the result.
            3 -> {
                val scope = extra as bc.CoroutineScope
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                    return result
                }
                s5.ResultKt.throwOnFailure(result)
                val webView = subject as WebView
                val inspector = other as app.webview.PageInspector
                extra = scope
                label = 1
                val continuation = bc.CancellableContinuationImpl(1, cd.l_2.intercepted(this))
                continuation.initCancellability()
                webView.evaluateJavascript(inspector.config.script.value as String, app.webview.ScriptResultCallback(continuation, scope))
                return continuation.getResult()
            }
            // Kind 4: accepts only a JSON payload whose type field is product_data. Under the
            // cache lock it checks the page URL and the product id and may cache the payload and
            // build a Product. The product is then handed to the ingest target after the lock is
            // released; failures there are dropped, except cancellation.
            4 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // Resume after ingest: a failed delivery is swallowed like a synchronous one,
                    // but cancellation still propagates.
                    try {
                        s5.ResultKt.throwOnFailure(result)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Delivery failures are ignored.
                    }
                    return cb.Unit.INSTANCE
                }
                s5.ResultKt.throwOnFailure(result)
                // Text that does not parse as an object ends the body without touching the cache.
                val payload = h1.PageParser.parseObject(subject as String) ?: return cb.Unit.INSTANCE
                if (h1.PageParser.stringField("type", payload) != "product_data") {
                    return cb.Unit.INSTANCE
                }
                val cache = (extra as h1.PageParser).cache
                val pageUrl = other as String
                var product: ingest.Product? = null
                synchronized(cache) {
                    val parsed: Any? = try {
                        URI(pageUrl)
                    } catch (e: Throwable) {
                        s5.ResultKt.createFailure(e)
                    }
                    // A URL that URI rejects becomes null, so nothing is cached for it.
                    val uri = (if (parsed is cb.Failure) null else parsed) as URI?
                    if (uri != null && uri.scheme == "https") {
                        val host = uri.host
                        if (host != null) {
                            val lowerHost = host.lowercase(Locale.ROOT)
                            if (lowerHost == "ozon.ru" || yb.t_2.endsWith(lowerHost, ".ozon.ru", false)) {
                                val productId = jh.ProductCache.readString("product_id", payload)
                                // A blank id is rejected, and so is any id with a non-digit
                                // character. As a result, only digits are spliced unquoted into
                                // the pattern below.
                                var allDigits = !yb.m_2.isBlank(productId)
                                if (allDigits) {
                                    for (index in 0 until productId.length) {
                                        if (!Character.isDigit(productId[index])) {
                                            allDigits = false
                                            break
                                        }
                                    }
                                }
                                if (allDigits) {
                                    // The lookarounds require the id to stand alone as a number in
                                    // the path. For id 123, /product/item-123/ matches, but
                                    // /product/91234/ does not.
                                    val pattern = Pattern.compile("(?<![0-9])" + productId + "(?![0-9])")
                                    val path = uri.path
                                    if (pattern.matcher(path ?: "").find()) {
                                        val details = payload.get("product") as? json.JsonObject
                                        if (details != null) {
                                            var reviewCount = 0
                                            val reviews = payload.get("reviews") as? json.JsonArray
                                            if (reviews != null) {
                                                reviewCount = reviews.content.size
                                            }
                                            // An entry already cached for this page wins if it has
                                            // the same product id and at least as many reviews.
                                            // For example, a cached count of 5 blocks a payload
                                            // with 3 reviews, while a payload with 6 reviews
                                            // replaces it.
                                            val cached = cache.entries.get(pageUrl) as cb.Pair?
                                            if (!(cached != null
                                                    && jh.ProductCache.readString("product_id", cached.first as json.JsonObject) == productId
                                                    && (cached.second as Number).toInt() >= reviewCount)) {
                                                cache.entries.put(pageUrl, cb.Pair(payload, reviewCount))
                                                // Keeps at most eight pages, dropping the oldest first.
                                                while (cache.entries.size > 8) {
                                                    val entries = cache.entries
                                                    entries.remove(db.m_2.first(entries.keys))
                                                }
                                                val name = jh.ProductCache.readString("name", details)
                                                // A missing current_price, or one that does not
                                                // parse as a Double, leaves the price at 0.0.
                                                var price = 0.0
                                                val currentPrice = details.get("current_price") as? json.JsonPrimitive
                                                if (currentPrice != null) {
                                                    val parsedPrice = yb.s_2.toDoubleOrNull(currentPrice.content)
                                                    if (parsedPrice != null) {
                                                        price = parsedPrice
                                                    }
                                                }
                                                val brand = jh.ProductCache.readString("brand", details)
                                                product = ingest.Product(productId, name, pageUrl, price, brand, "ozon")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Delivery happens after the synchronized block, so the suspending ingest call is
                // never made while the cache lock is held.
                val found = product
                if (found != null) {
                    val parser = extra as h1.PageParser
                    try {
                        val holder = parser.sink
                        label = 1
                        val emitted = (holder.target as ingest.ProductIngest).ingest(found, this)
                        if ((if (emitted !== hb.CoroutineSingletons.COROUTINE_SUSPENDED) cb.Unit.INSTANCE else emitted) === suspended) {
                            return suspended
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Delivery failures are ignored.
                    }
                }
                return cb.Unit.INSTANCE
            }
            // Kind 5: returns the API's fetchItems result directly, whether it is a value or
            // COROUTINE_SUSPENDED; label 1 passes the resumed value through.
            5 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                    return result
                }
                s5.ResultKt.throwOnFailure(result)
                val api = (extra as assistant2.LinkRepository).api
                val url = subject as String
                val title = other as String
                label = 1
                return api.fetchItems(url, title, this)
            }
            6 -> return runAuthBonus(result)
            // Kind 7: builds a NetworkRequest from the constraints and, if there is one, reports
            // constraint state into the producer through onConstraintState until the producer
            // closes. The callback is unregistered on close.
            7 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                    return cb.Unit.INSTANCE
                }
                s5.ResultKt.throwOnFailure(result)
                val producer = extra as dc.ProducerScope
                // An explicit request from the constraints takes precedence; otherwise one is
                // built from the required network type, and NOT_REQUIRED means no request at all.
                var request: NetworkRequest? = (subject as r5.Constraints).requiredNetworkRequest
                if (request == null) {
                    val networkType = (subject as r5.Constraints).requiredNetworkType
                    if (networkType == r5.NetworkType.NOT_REQUIRED) {
                        request = null
                    } else {
                        // The base request adds two capabilities and removes two. On API 30 and
                        // above, TEMPORARILY_UNMETERED adds one more capability and skips the
                        // ordinal switch.
                        var builder = NetworkRequest.Builder().addCapability(12)
                                .addCapability(16).removeCapability(15).removeCapability(13)
                        if (Build.VERSION.SDK_INT >= 30 && networkType == r5.NetworkType.TEMPORARILY_UNMETERED) {
                            request = builder.addCapability(25).build()
                        } else {
                            // Extra requirements are picked by the enum's ordinal: 2 and 3 each
                            // add a capability, 4 adds a transport type, and other ordinals add
                            // nothing.
                            val ordinal = networkType.ordinal
                            if (ordinal == 2) {
                                builder = builder.addCapability(11)
                            } else if (ordinal == 3) {
                                builder = builder.addCapability(18)
                            } else if (ordinal == 4) {
                                builder = builder.addTransportType(0)
                            }
                            request = builder.build()
                        }
                    }
                }
                // With no request there is nothing to watch: the body calls l0(null) on the
                // producer and ends without registering a callback.
                if (request == null) {
                    val coroutine = producer as dc.s_2
                    coroutine.l0(null)
                    return cb.Unit.INSTANCE
                }
                val networkRequest: NetworkRequest = request
                val controller = other as v5.NetworkRequestConstraintController
                // Launched in the producer scope before any callback is registered; its job is
                // passed into onConstraintState.
                val timeoutJob = bc.c0_2.launch(producer, null, null, app.dispatch.DispatchLambda(controller, producer, null, 27), 3)
                val onConstraintState = v5.d_2(0, timeoutJob, producer)
                val unregister: qb.Function0
                if (Build.VERSION.SDK_INT >= 30) {
                    val sharedCallback = v5.SharedNetworkCallback.INSTANCE
                    val connManager = controller.connManager
                    var registerFailed = false
                    // The requests map and the shared callback state are read and changed only
                    // inside this lock, so registering and recording a request is one step for
                    // concurrent callers.
                    synchronized(v5.SharedNetworkCallback.requestsLock) {
                        val requests = v5.SharedNetworkCallback.requests
                        // The first request registers the shared default-network callback. A
                        // SecurityException reports constraints not met and marks the registration
                        // as failed.
                        if (requests.isEmpty()) {
                            r5.Logger.get()
                                    .debug(v5.j_2.a,
                                    "NetworkRequestConstraintController register shared callback")
                            try {
                                connManager.registerDefaultNetworkCallback(sharedCallback)
                            } catch (e: SecurityException) {
                                r5.Logger.get()
                                        .error(v5.j_2.a,
                                        "NetworkRequestConstraintController couldn't register callback", e)
                                onConstraintState.invoke(v5.ConstraintsNotMet(7))
                                registerFailed = true
                            }
                        } else if (v5.SharedNetworkCallback.initialStateReceived && v5.SharedNetworkCallback.lastBlocked != null) {
                            r5.Logger.get()
                                    .debug(v5.j_2.a,
                                    "NetworkRequestConstraintController send initial capabilities")
                            val capabilities = v5.SharedNetworkCallback.lastCapabilities
                            val blocked = v5.SharedNetworkCallback.lastBlocked!!
                            onConstraintState.invoke(
                                    if (!blocked && networkRequest.canBeSatisfiedBy(capabilities)) v5.ConstraintsMet.INSTANCE
                                    else v5.ConstraintsNotMet(7))
                        }
                        // A failed registration is not added to the map, and its close action
                        // becomes the ActionLambda instead of the ReleaseLambda over
                        // onConstraintState and connManager.
                        if (!registerFailed) {
                            requests.put(onConstraintState, networkRequest)
                        }
                    }
                    unregister = if (registerFailed) cashback.withdraw.ActionLambda(14) else app.webview.ReleaseLambda(9, onConstraintState, connManager)
                } else {
                    // Below API 30, each request registers its own callback. The registered flag
                    // is set only after registerNetworkCallback returns.
                    val connManager = controller.connManager
                    val callback = m6.IndividualNetworkCallback(onConstraintState)
                    val registered = kotlin.jvm.internal.t_2(0)
                    try {
                        r5.Logger.get().debug(v5.j_2.a, "NetworkRequestConstraintController register callback")
                        connManager.registerNetworkCallback(networkRequest, callback)
                        registered.a = true
                    } catch (e: SecurityException) {
                        r5.Logger.get()
                                .error(v5.j_2.a,
                                "NetworkRequestConstraintController couldn't register callback", e)
                        onConstraintState.invoke(v5.ConstraintsNotMet(7))
                    } catch (e: RuntimeException) {
                        // Only an exception whose class name ends with TooManyRequestsException is
                        // absorbed and reported as constraints not met; any other RuntimeException
                        // is rethrown.
                        if (!yb.t_2.endsWith(e.javaClass.name, "TooManyRequestsException", false)) {
                            throw e
                        }
                        val logger = r5.Logger.get()
                        val tag = v5.j_2.a
                        // The debug line is written only when the logger's loggingLevel is at most
                        // 3.
                        if (logger.loggingLevel <= 3) {
                            Log.d(tag, "NetworkRequestConstraintController couldn't register callback", e)
                        }
                        onConstraintState.invoke(v5.ConstraintsNotMet(7))
                    }
                    unregister = a1.l0_2(registered, connManager, callback, 11)
                }
                val closeBlock = r.g_2(4, unregister)
                label = 1
                // awaitClose keeps the producer open until it is closed or cancelled, then runs
                // closeBlock, which is built around unregister.
                if (sb.a_2.awaitClose(producer, closeBlock, this) === suspended) {
                    return suspended
                }
                return cb.Unit.INSTANCE
            }
            // Kind 8: keeps the controllers whose hasConstraint accepts the spec and tracks the
            // spec's constraints with each one. It then collects the resulting flows through
            // distinctUntilChanged into a collector built with the listener and spec, so a value
            // equal to the previous one is not delivered again.
            8 -> {
                val spec = subject as z5.WorkSpec
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                    return cb.Unit.INSTANCE
                }
                s5.ResultKt.throwOnFailure(result)
                val tracker = extra as kotlin.jvm.internal.a0_2
                val matching = ArrayList<Any?>()
                for (candidate in tracker.a) {
                    if ((candidate as w5.ConstraintController).hasConstraint(spec)) {
                        matching.add(candidate)
                    }
                }
                // collectionSizeOrDefault only presizes the list; the loop adds one tracked flow
                // per matching controller.
                val flows = ArrayList<Any?>(db.n_2.collectionSizeOrDefault(matching, 10))
                for (controller in matching) {
                    flows.add((controller as w5.ConstraintController).track(spec.constraints))
                }
                val flowArray = (db.m_2.toList(flows) as Collection<app.review.Flow>).toTypedArray()
                val combined = app.review.FlowKt.distinctUntilChanged(b4.s_2(4, flowArray))
                val listener = other as v5.OnConstraintsStateChangedListener
                val collector = ec.y_2(8, listener, spec)
                label = 1
                if (combined.collect(collector, this) === suspended) {
                    return suspended
                }
                return cb.Unit.INSTANCE
            }
            // Kind 9: reads the first preferences snapshot, which is null if the data flow ends
            // without emitting. It returns the stored value for the key, or the fallback in extra
            // when the snapshot or the key is missing.
            9 -> {
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                    loaded = result
                } else {
                    s5.ResultKt.throwOnFailure(result)
                    val data = (subject as v8.PreferencesStore).dataStore.delegate.data
                    label = 1
                    loaded = app.review.FlowKt.firstOrNull(data, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val preferences = loaded as f4.MutablePreferences?
                if (preferences != null) {
                    val value = preferences.get(other as f4.e_2)
                    if (value != null) {
                        return value
                    }
                }
                return extra
            }
            // Kind 10: edits the data store with an f0.e1_2 block built from the key and the
            // nullable Long. It returns the edit's result directly, and label 1 passes the resumed
            // value through.
            10 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                    return result
                }
                s5.ResultKt.throwOnFailure(result)
                val dataStore = (extra as v8.PreferencesStore).dataStore
                val key = subject as f4.e_2
                val value = other as Long?
                val edit = f0.e1_2(key, value, null, 5)
                label = 1
                return x4.v_2.edit(dataStore, edit, this)
            }
            // Kind 11: runs a CollectBlock over the flow and the target state through
            // repeatOnLifecycle with STARTED. The block is started each time the owner reaches
            // STARTED and cancelled when it drops below; the body finishes when repeatOnLifecycle
            // returns.
            11 -> {
                val done = cb.Unit.INSTANCE
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                    return done
                }
                s5.ResultKt.throwOnFailure(result)
                val owner = extra as androidx.lifecycle.LifecycleOwner
                val flow = subject as app.review.Flow
                val target = other as z0.MutableState
                val block = chat.sync.CollectBlock(flow, target, null, 1)
                label = 1
                val outcome = androidx.lifecycle.RepeatOnLifecycleKt.repeatOnLifecycle(
                        owner.lifecycle, androidx.lifecycle.Lifecycle.State.STARTED, block, this)
                if (outcome === suspended) {
                    return suspended
                }
                return done
            }
            // Kind 12: collects a snapshot flow over the list state only while the enabled state
            // is true and the feed has no items; otherwise it finishes at once.
            12 -> {
                val listState = other as y.q_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                    return cb.Unit.INSTANCE
                }
                s5.ResultKt.throwOnFailure(result)
                val enabled: z0.State = subject as z0.MutableState
                if (enabled.value as Boolean && (extra as assistant.FeedState).items.isEmpty()) {
                    val flow = z0.b_2.snapshotFlow(o.d0_2(27, listState))
                    val collector = b4.w_2(5, listState)
                    label = 1
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return cb.Unit.INSTANCE
            }
            // Kind 13: fetches page metadata for the link, builds a LinkPreview from it, and
            // stores the preview only if the state still shows the same link.
            13 -> {
                val viewModel = subject as app.assistant3.LinkViewModel
                val link = other as app.browser3.Link
                val linkId = link.id
                val url = link.url
                val current = label
                if (current != 0 && current != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (current == 0) {
                    s5.ResultKt.throwOnFailure(result)
                }
                // metaData ends up as the map from the fetched meta, as null, or as a Failure. The
                // cast below turns a Failure into null, and a null map means a null preview.
                var metaData: Any?
                try {
                    val fetched: Any?
                    if (current == 0) {
                        val metaRepository = viewModel.metaRepository
                        extra = null
                        label = 1
                        fetched = metaRepository.api.fetchMeta(linkId, url, this)
                        if (fetched === suspended) {
                            return suspended
                        }
                    } else {
                        s5.ResultKt.throwOnFailure(result)
                        fetched = result
                    }
                    val meta = fetched as app.browser3.PageMeta?
                    metaData = if (meta != null) meta.data else null
                } catch (e: Throwable) {
                    metaData = s5.ResultKt.createFailure(e)
                }
                val map = (if (metaData is cb.Failure) null else metaData) as Map<*, *>?
                val productKey = app.assistant3.LinkViewModel.productKeyOf(url)
                val preview: assistant.LinkPreview?
                if (map != null) {
                    val title = link.title
                    val productMap = map.get("product") as? Map<*, *>
                    var price = q8.JsonValues.asDouble(productMap?.get("price"))
                    // A missing, zero or negative price is dropped. For example, 0.0 becomes null.
                    if (price == null || !(price > 0.0)) {
                        price = null
                    }
                    var oldPrice = q8.JsonValues.asDouble(productMap?.get("oldPrice"))
                    if (oldPrice != null) {
                        // An old price is kept only when it is above a kept price. For example,
                        // with price 100 an old price of 90 is dropped and 120 is kept.
                        if (price == null || !(oldPrice > price)) {
                            oldPrice = null
                        }
                    }
                    val productInfo: assistant.ProductInfo?
                    if (productKey != null && q8.JsonValues.asString(productMap?.get("name")) != null) {
                        val name = q8.JsonValues.asString(productMap?.get("name"))!!
                        val brand = q8.JsonValues.asString(productMap?.get("brand"))
                        val currency = q8.JsonValues.asString(productMap?.get("currency"))
                        val rating = q8.JsonValues.asDouble(productMap?.get("rating"))
                        val reviews = q8.JsonValues.asDouble(productMap?.get("reviewCount"))
                        // The review count arrives as a Double and is truncated, so 12.0 becomes
                        // 12.
                        val reviewCount = if (reviews != null) reviews.toInt() else null
                        val items = db.m_2.S0(db.EmptyList.INSTANCE, 4)
                        productInfo = assistant.ProductInfo(name, brand, price, oldPrice, currency, rating, reviewCount, items, productKey)
                    } else {
                        productInfo = null
                    }
                    val hostResult: Any? = try {
                        val host = URI(url).host
                        if (host != null) yb.m_2.removePrefix(host, "www.") else null
                    } catch (e: Throwable) {
                        s5.ResultKt.createFailure(e)
                    }
                    val siteName = (if (hostResult is cb.Failure) null else hostResult) as String?
                    val ogTitle = q8.JsonValues.asString(map.get("ogTitle"))
                    // ogTitle takes precedence over the link's own title, and the product image
                    // over ogImage.
                    val previewTitle = ogTitle ?: q8.JsonValues.asString(title)
                    val ogDescription = q8.JsonValues.asString(map.get("ogDescription"))
                    val description = if (ogDescription != null) yb.m_2.j0(140, ogDescription) else null
                    val productImage = q8.JsonValues.asString(productMap?.get("image"))
                    val image = productImage ?: q8.JsonValues.asString(map.get("ogImage"))
                    preview = assistant.LinkPreview(url, previewTitle, description, image, productInfo, siteName)
                } else {
                    preview = null
                }
                val stateFlow = viewModel.state
                while (true) {
                    val value = stateFlow.value
                    var next = value as app.assistant3.LinkState
                    val shown = next.link
                    // The preview is applied only if the shown link still has this id and url.
                    // Otherwise the unchanged value is written back, which only confirms it.
                    if ((if (shown != null) shown.id else null) == linkId && shown!!.url == url) {
                        next = app.assistant3.LinkState.copy(next, null, null, preview, false, null, null, null, null, 243)
                    }
                    if (stateFlow.compareAndSet(value, next)) {
                        return cb.Unit.INSTANCE
                    }
                }
            }
            14 -> return loadAndStoreList(result)
            // Kind 15: invokes the block with the value in extra and cancels the scope in other
            // with a w0.e_2 once the block returns. An exception from the block propagates before
            // that cancel.
            15 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    s5.ResultKt.throwOnFailure(result)
                } else {
                    s5.ResultKt.throwOnFailure(result)
                    val block = subject as qb.Function2
                    val value = extra
                    label = 1
                    if (block.invoke(value, this) === suspended) {
                        return suspended
                    }
                }
                bc.c0_2.cancel(other as bc.CoroutineScope, w0.e_2())
                return cb.Unit.INSTANCE
            }
            16 -> return startBackgroundInit(result)
            17 -> return dispatchRequest(result)
            18 -> return dispatchWithValue(result)
            19 -> return runPreventingUserInput(result)
            20 -> return syncLockState(result)
            21 -> return serializeAndStore(result)
            22 -> return dispatchSubmit(result)
            23 -> return collectFlow(result)
            24 -> return awaitAndAssign(result)
            else -> {
                val deferred: bc.CompletableDeferred
                val outcome: Any?
                when (label) {
                    0 -> {
                        s5.ResultKt.throwOnFailure(result)
                        val scope = extra as bc.CoroutineScope
                        deferred = subject as bc.CompletableDeferredImpl
                        val block = other as ib.SuspendLambda
                        outcome = try {
                            extra = deferred
                            label = 1
                            val value = (block as qb.Function2).invoke(scope, this)
                            if (value === suspended) {
                                return suspended
                            }
                            value
                        } catch (e: Throwable) {
                            s5.ResultKt.createFailure(e)
                        }
                    }
                    1 -> {
                        deferred = extra as bc.CompletableDeferred
                        outcome = try {
                            s5.ResultKt.throwOnFailure(result)
                            result
                        } catch (e: Throwable) {
                            s5.ResultKt.createFailure(e)
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A plain value completes the deferred normally; a failure completes it with
                // CompletedExceptionally wrapping the exception.
                val failure = cb.Result.exceptionOrNull(outcome)
                val job = deferred as bc.CompletableDeferredImpl as bc.JobSupport
                if (failure == null) {
                    job.makeCompleting(outcome)
                } else {
                    job.makeCompleting(bc.CompletedExceptionally(failure, false))
                }
                return cb.Unit.INSTANCE
            }
        }
    }
}
