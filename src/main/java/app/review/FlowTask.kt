/*
 * Implements a FlowCollector that dispatches on kind, with context, upstream and action carrying
 * per-kind state cast on each emit. The secondary constructors fix the kind and the argument
 * order. Kind 0 drops a leading run and kind 4 restarts a job for each value. Kind 3 reacts to a
 * role request, and the other kinds forward derived values.
 */
package app.review

import android.app.role.RoleManager
import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.core.r1_2
import app.coroutines.g2_2
import tasks.Event
import tasks.RoleState
import cashback.tasks.ui.TasksViewModel
import z0.n1_2

class FlowTask(
    val context: Any?,
    val upstream: Any?,
    val action: Any?,
    val kind: Int,
) : FlowCollector<Any?> {

    constructor(
        context: Context,
        scope: CoroutineScope,
        viewModel: TasksViewModel,
        launcher: e.l_2,
    ) : this(context, viewModel, launcher, 3)

    /**
     * Builds kind 5; the database is stored as context and the downstream as upstream.
     */
    constructor(
        downstream: FlowCollector<Any?>,
        database: x4.u_2,
        block: z2.v_2,
    ) : this(database, downstream, block, 5)

    /**
     * Builds kind 0; the shared BooleanRef records whether the predicate has failed once.
     */
    constructor(
        matched: Ref.BooleanRef,
        downstream: FlowCollector<Any?>,
        predicate: suspend (Any?) -> Boolean,
    ) : this(matched, downstream, predicate, 0)

    /**
     * Builds kind 1, storing the emit context, hc.b_2.m of that context, and the downstream
     * wrapped in af.w_2.
     */
    constructor(
        downstream: FlowCollector<Any?>,
        emitContext: CoroutineContext,
    ) : this(emitContext, hc.b_2.m(emitContext), af.w_2(downstream, null, 22), 1)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            // With predicate x < 3 over 1, 4, 2: 1 is dropped, 4 flips the flag and is emitted,
            // and 2 is emitted without being tested.
            0 -> {
                // Drops values while the predicate holds, then lets everything through
                val any = context as Ref.BooleanRef
                if (any.element) {
                    (upstream as FlowCollector<Any?>).emit(value)
                } else if (!(action as suspend (Any?) -> Boolean).invoke(value)) {
                    any.element = true
                    (upstream as FlowCollector<Any?>).emit(value)
                }
            }
            1 -> fc.c_2.b(
                context as CoroutineContext,
                value, upstream, action as af.w_2,
            )
            2 -> {
                // A false value writes false without calling the stored two-argument function.
                val state = upstream as r1_2
                (context as n1_2<Boolean>).value = if (value as Boolean) {
                    ((action as z0.y0_2<*>).value as (Any?, Any?) -> Boolean).invoke(state.a.d(), state.d.value)
                } else false
            }
            3 -> {
                val any = this.upstream as TasksViewModel
                if (value as Event == Event.RequestRole) {
                    val roleManager = (context as Context).getSystemService(RoleManager::class.java)
                    // A missing RoleManager or an unavailable browser role reports Unavailable;
                    // any other event is ignored.
                    if (roleManager == null || !roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER)) {
                        any.refreshRoleState(RoleState.Unavailable)
                    } else {
                        val launcher = action as e.l_2
                        // A failure while building or launching the role request also reports
                        // Unavailable instead of propagating.
                        runCatching {
                            launcher.N(roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER))
                        }.onFailure {
                            any.refreshRoleState(RoleState.Unavailable)
                        }
                    }
                }
            }
            4 -> {
                // Cancels the previous job before starting one for the new value
                val any = context as Ref.ObjectRef<Job?>
                val previous = any.element
                // Joining waits for the old job to finish, so two jobs started here never run at
                // once.
                if (previous != null) {
                    previous.cancel(w0.e_2())
                    previous.join()
                }
                val scope = upstream as CoroutineScope
                // UNDISPATCHED runs the new job on the current thread until its first suspension.
                any.element = scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = g2_2(action as suspend (Any?) -> Unit, value, scope, null),
                )
            }
            else -> {
                val downstream = upstream as FlowCollector<Any?>
                // Only the arrival of a set matters: each one triggers a fresh emit of x4.v_2.q0
                // called with the database, true, false and the block.
                value as Set<*>
                downstream.emit(x4.v_2.q0(context as x4.u_2, true, false, action as z2.v_2))
            }
        }
    }
}
