/*
 * Collects flow values and, depending on collectorId, reads its four untyped constructor slots as
 * different objects. Mode 1 replaces a running child job on each value, and mode 2 keeps three
 * counters and writes derived flags onto a shared object. Any other id reports which strings
 * changed key since the previous key array. State that carries across emissions lives in the Ref
 * holders given to the constructor, so the same holders must be kept between calls.
 */
package app.screen

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class ScopedFlowCollector(
    val parentScope: Any?,
    val sessionRef: Any?,
    val tabRef: Any?,
    val tabBarRef: Any?,
    val collectorId: Int,
) : FlowCollector<Any?> {

    /**
     * Item i is checked at position indices[i] of both key arrays, so indices must be at least as
     * long as items; e.g. items [a, b], indices [0, 1], previous keys [1, 2] and new keys [1, 3]
     * emit {b}.
     */
    suspend fun emitChangedItems(keysToEvict: IntArray) {
        val items    = tabRef as Array<String>
        val collector = sessionRef as FlowCollector<Set<String>>
        val ref      = parentScope as Ref.ObjectRef<IntArray?>
        val prevKeys = ref.element

        // The first emission reports every item, later ones only the items whose key changed.
        if (prevKeys == null) {
            collector.emit(items.toSet())
        } else {
            val indices = tabBarRef as IntArray
            val changed = items.filterIndexed { i, _ ->
                prevKeys[indices[i]] != keysToEvict[indices[i]]
            }
            if (changed.isNotEmpty()) collector.emit(changed.toSet())
        }
        // Saved even when nothing was emitted, so the next call compares against the newest keys.
        ref.element = keysToEvict
    }

    override suspend fun emit(event: Any?) {
        when (collectorId) {
            0 -> {
                val hasActiveTab = event as Boolean
                val navigationStack = tabRef as q0.n1_2
                val tab = parentScope as f0.z0_2

                if (hasActiveTab && tab.b()) {
                    f0.v0_2.y(
                        sessionRef as a3.z_2,
                        tab,
                        navigationStack.m(),
                        tabBarRef as a3.k_2,
                        navigationStack.b,
                    )
                } else {
                    f0.v0_2.o(tab)
                }
            }
            1 -> {
                val coScope = sessionRef as CoroutineScope
                val jobRef = parentScope as Ref.ObjectRef<Job?>
                // The previous job is cancelled and awaited before launching, so two children
                // never run at once; UNDISPATCHED then starts the new block on the current thread
                // immediately.
                jobRef.element?.let { previous ->
                    previous.cancel(fc.k_2("Child of the scoped flow was cancelled"))
                    previous.join()
                }
                jobRef.element = coScope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = fc.h_2(tabRef as fc.j_2, tabBarRef as FlowCollector<Any?>, event, null) as suspend CoroutineScope.() -> Unit,
                )
            }
            2 -> {
                when (event as u.j_2) {
                    is u.m_2 -> (parentScope as Ref.IntRef).element++
                    is u.n_2, is u.l_2 -> (parentScope as Ref.IntRef).element--
                    is u.h_2 -> (sessionRef as Ref.IntRef).element++
                    is u.i_2 -> (sessionRef as Ref.IntRef).element--
                    is u.d_2 -> (tabRef as Ref.IntRef).element++
                    is u.e_2 -> (tabRef as Ref.IntRef).element--
                    else -> {}
                }

                val publishingThemes = (parentScope as Ref.IntRef).element > 0
                val exported         = (sessionRef as Ref.IntRef).element > 0
                val roomShared       = (tabRef as Ref.IntRef).element > 0
                val session          = tabBarRef as q.a0_2

                // Each flag is true while its counter is above zero, and the object is passed on
                // only if a flag flipped; e.g. two m_2 events then one n_2 leave the counter at 1,
                // so p stays true and no call is made.
                var changed = false
                if (session.p != publishingThemes) { session.p = publishingThemes; changed = true }
                if (session.q != exported)         { session.q = exported;         changed = true }
                if (session.r != roomShared)       { session.r = roomShared;       changed = true }
                if (changed) k2.f_2.l(session)
            }
            else -> emitChangedItems(event as IntArray)
        }
    }
}
