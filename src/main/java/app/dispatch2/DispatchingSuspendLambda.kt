/*
 * Runs one database or sync step as a suspend block built by hand. invoke makes a fresh copy bound
 * to the caller's continuation, and invokeSuspend picks the work by kind and calls it with that
 * copy as its continuation. The label field records whether the step has already been launched: if
 * the step suspends, the call returns COROUTINE_SUSPENDED, and the step's outcome comes back later
 * through invokeSuspend with label 1. Each kind casts receiver and arg to its own types, so a
 * mismatched pair fails with ClassCastException on the first call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.dispatch2

import app.browser.data.TabEntity
import app.browser.data.TabStore
import app.browser.data.TabSyncer
import app.billing.PurchaseSyncer
import app.purchase.PurchaseReportSync
import app.data.query.DatabaseQueryLambda
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import purchases.ScanResult
import purchases.WbOrdersInput

/**
 * Suspend block whose work is picked by [kind]; [receiver] is the owner and [arg] the value it
 * captured. Kind 9 upserts TabStore's tabs, kind 6 deletes TabSyncer's bookmark by url; kind 11
 * forgets a closed tab's checkouts, 12 syncs a page scan, 13 submits an orders payload.
 */
internal class DispatchingSuspendLambda(
    val receiver: Any?,
    val arg: Any?,
    completion: Continuation<Any?>?,
    val kind: Int,
) : SuspendLambda(1, completion), (Continuation<Unit>) -> Any? {
    /**
     * The resume point: 0 before the step starts, 1 once it has been launched. Any other value
     * throws.
     */
    var label = 0

    /**
     * Copies the captured receiver, arg and kind into a new block, so each invocation gets its own
     * label and shares no progress with the block it was copied from.
     */
    override fun create(completion: Continuation<*>): Continuation<Unit> =
        DispatchingSuspendLambda(receiver, arg, completion as Continuation<Any?>, kind) as Continuation<Unit>

    /** Runs as a `suspend () -> Unit`: a fresh copy bound to [completion] does the work. */
    override fun invoke(completion: Continuation<Unit>): Any? =
        (create(completion) as DispatchingSuspendLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // Rethrows a failure that was handed in on the first entry, before any work
                // starts.
                result.getOrThrow()
                // Set before the step runs, so a resume after suspension lands in branch 1 instead
                // of starting the work again.
                label = 1
                val step = when (kind) {
                    // Kind 9: the flags ask performSuspending for a write (not read-only) inside a
                    // transaction, and the whole list is upserted in that one transaction.
                    9 -> {
                        val store = (receiver as TabStore).store
                        val entities = arg as List<TabEntity>
                        // One write transaction for the whole list.
                        val write: suspend () -> Unit = {
                            performSuspending(store.client, false, true) { connection: SQLiteConnection ->
                                store.cache.upsert(connection, entities as Iterable<Any>)
                            }
                        }
                        (write as (Continuation<Any?>) -> Any?).invoke(this)
                    }
                    // Kind 6: the url in arg goes to DatabaseQueryLambda with its tag 5, and that
                    // lambda runs against the connection in a write transaction.
                    6 -> {
                        val store = (receiver as TabSyncer).store
                        val delete: suspend () -> Unit = {
                            performSuspending(store.client, false, true, DatabaseQueryLambda(arg as String, 5) as (SQLiteConnection) -> Any?)
                        }
                        (delete as (Continuation<Any?>) -> Any?).invoke(this)
                    }
                    // Kinds 11 to 13 each forward arg to a single suspend call on the receiver,
                    // without a transaction of their own here.
                    11 -> {
                        val forget: suspend () -> Unit = { (receiver as PurchaseReportSync).forgetTab(arg as String) }
                        (forget as (Continuation<Any?>) -> Any?).invoke(this)
                    }
                    12 -> {
                        val sync: suspend () -> Unit = { (receiver as PurchaseSyncer).syncPurchases(arg as ScanResult) }
                        (sync as (Continuation<Any?>) -> Any?).invoke(this)
                    }
                    13 -> {
                        val submit: suspend () -> Unit = { (receiver as PurchaseSyncer).submitInput(arg as WbOrdersInput) }
                        (submit as (Continuation<Any?>) -> Any?).invoke(this)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Passing the marker up lets the caller wait. When the step finishes, the block is
                // resumed in branch 1.
                if (step === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                // The step finished without suspending, so the block completes with Unit straight
                // away.
                return Unit
            }
            1 -> {
                // Resumed after the step: if the step failed, its exception is rethrown here;
                // otherwise the block ends with Unit.
                result.getOrThrow()
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
