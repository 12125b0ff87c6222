/*
 * Implements a FlowCollector whose emit behaviour is chosen by the integer kind, with function and
 * target holding what that kind needs and cast on every call. Kinds 0 and 1 end collection by
 * throwing fc.a_2 carrying this step, which a collecting side such as FlowCatcher matches by
 * identity. Kinds 3 and 7 keep lists of active interactions and update state from them, and kind 4
 * drives an animatable. The remaining kinds forward or transform values for a downstream
 * collector.
 */
package app.review

import app.assistant2.ChatHistoryRepository
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.chat.u2_2
import app.core.q1_2
import app.core.w1_2

@Suppress("UNCHECKED_CAST")
class FlowStep(
    val kind: Int,
    val function: Any?,
    val target: Any?,
) : FlowCollector<Any?> {

    /**
     * Builds kind 2, with the action as function and the downstream as target.
     */
    constructor(
        downstream: FlowCollector<Any?>,
        action: suspend (Any?) -> Unit,
    ) : this(2, action, downstream)

    /**
     * Builds kind 5, which FlowCatcher uses for every non-zero kind.
     */
    constructor(
        downstream: FlowCollector<Any?>,
        repository: ChatHistoryRepository,
    ) : this(5, repository, downstream)

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                if ((function as suspend (Any?) -> Boolean).invoke(value)) {
                    (target as FlowCollector<Any?>).emit(value)
                } else {
                    // Throwing rather than returning stops the upstream at the first failing
                    // value; with predicate x < 3 over 1, 2, 5, 1, only 1 and 2 are emitted.
                    throw fc.a_2(this)
                }
            }
            // Keeps the first matching value in the ObjectRef and aborts, so later values are
            // never tested.
            1 -> {
                if ((function as suspend (Any?) -> Boolean).invoke(value)) {
                    (target as Ref.ObjectRef<Any?>).element = value
                    throw fc.a_2(this)
                }
            }
            2 -> {
                val downstream = target as FlowCollector<Any?>
                (function as suspend (Any?) -> Unit).invoke(value)
                downstream.emit(value)
            }
            3 -> {
                // Types h, d and m are added with a(); each other listed type passes its
                // referenced interaction (.a) to i(). Unlisted types change nothing before the
                // flags are recomputed.
                val interaction = value as u.j_2
                val state = target as f0.a1_2
                val interactions = function as l.e0_2<Any?>
                when (interaction) {
                    is u.h_2, is u.d_2, is u.m_2 -> interactions.a(interaction)
                    is u.i_2 -> interactions.i(interaction.a)
                    is u.e_2 -> interactions.i(interaction.a)
                    is u.n_2 -> interactions.i(interaction.a)
                    is u.l_2 -> interactions.i(interaction.a)
                }
                // Folds the still active interactions into a bit set
                val content = interactions.a
                val size = interactions.b
                var flags = 0
                // Scans the first b entries of a; for example, entries h and m give 2 or 4 = 6,
                // and duplicates set the same bit again.
                for (index in 0 until size) {
                    when (content[index] as u.j_2) {
                        is u.h_2 -> flags = flags or 2
                        is u.d_2 -> flags = flags or 1
                        is u.m_2 -> flags = flags or 4
                        else -> {}
                    }
                }
                // Written on every emit, even when the bits are unchanged.
                state.b.i(flags)
            }
            4 -> {
                // Target and current are packed Longs; the mask clears the top bit of each 32-bit
                // half before the unspecified check, and the low half is read as a Float.
                val targetValue = (value as r1.b_2).a
                val animatable = function as o.c_2
                val current = (animatable.d() as r1.b_2).a and 0x7fffffff7fffffffL
                // Packed values equal to 9205357640488583168 are unspecified
                if (current != 9205357640488583168L &&
                    (targetValue and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    Float.fromBits(((animatable.d() as r1.b_2).a and 0xffffffffL).toInt()) !=
                    Float.fromBits((targetValue and 0xffffffffL).toInt())
                ) {
                    (target as CoroutineScope).launch(block = e2.h0_2(animatable, targetValue, null, 2))
                } else {
                    // Hands the target straight to animatable.f when either side is unspecified or
                    // the low Float halves already match, so no coroutine is launched.
                    animatable.f(r1.b_2(targetValue))
                }
            }
            5 -> {
                val downstream = target as FlowCollector<Any?>
                val preferences = value as f4.b_2
                // The lookup result is cast to a nullable String and passed to parseChats
                // unchanged.
                downstream.emit(
                    ChatHistoryRepository.parseChats(
                        function as ChatHistoryRepository,
                        preferences.c(ChatHistoryRepository.KEY) as String?,
                    ),
                )
            }
            6 -> {
                // Sets the boolean state to true before passing event.c to target.i.
                val event = value as d.b_2
                (function as z0.y0_2<Boolean>).value = true
                (target as z0.c1_2).i(event.c)
            }
            7 -> {
                val interaction = value as u.j_2
                val node = function as u0.a_2
                // Interactions of type o skip the state layer and are either handed to node.N0 or
                // queued on node.x, depending on node.w.
                if (interaction is u.o_2) {
                    if (node.w) {
                        node.N0(interaction)
                    } else {
                        node.x.a(interaction)
                    }
                } else {
                    val scope = target as CoroutineScope
                    var stateLayer = node.t
                    // The state layer is built lazily on the first other interaction and cached in
                    // node.t, so later events reuse its list.
                    if (stateLayer == null) {
                        val bounded = node.p
                        val alphaSource = node.s
                        stateLayer = e2.w_2()
                        stateLayer.a = bounded
                        stateLayer.b = alphaSource
                        stateLayer.c = o.d_2.a()
                        stateLayer.d = ArrayList<Any?>()
                        k2.f_2.l(node)
                        node.t = stateLayer
                    }
                    val interactions = stateLayer.d as ArrayList<Any?>
                    // Types h, d and b are appended, and the end or cancel types remove the
                    // interaction they reference. Any other type returns without touching the
                    // layer.
                    when (interaction) {
                        is u.h_2 -> interactions.add(interaction)
                        is u.i_2 -> interactions.remove(interaction.a)
                        is u.d_2 -> interactions.add(interaction)
                        is u.e_2 -> interactions.remove(interaction.a)
                        is u.b_2 -> interactions.add(interaction)
                        is u.c_2 -> interactions.remove(interaction.a)
                        is u.a_2 -> interactions.remove(interaction.a)
                        else -> return
                    }
                    // The last remaining interaction decides the look; nothing is launched unless
                    // it differs from the one recorded in stateLayer.e.
                    val newest = interactions.lastOrNull() as u.j_2?
                    if (stateLayer.e as u.j_2? != newest) {
                        if (newest != null) {
                            (stateLayer.b as v0.q0_2).invoke()
                            val hovered = newest is u.h_2
                            // For example, a list [h, d] gives newest d, so alpha is 0.1 with
                            // w1_2(45, 0, ...). Otherwise the default spec comes from u0.d_2.a.
                            val alpha = if (hovered) 0.08f else if (newest is u.d_2) 0.1f else if (newest is u.b_2) 0.16f else 0.0f
                            var spec: w1_2 = u0.d_2.a
                            if (!hovered) {
                                if (newest is u.d_2) {
                                    spec = w1_2(45, 0, o.w_2.b)
                                } else if (newest is u.b_2) {
                                    spec = w1_2(45, 0, o.w_2.b)
                                }
                            }
                            scope.launch(block = q1_2(stateLayer, alpha, spec, null))
                        } else {
                            val previous = stateLayer.e as u.j_2?
                            var spec: w1_2 = u0.d_2.a
                            // With no interaction left, only a previous u.b_2 gets the 150 spec;
                            // all others use the default.
                            if (previous !is u.h_2 && previous !is u.d_2 && previous is u.b_2) {
                                spec = w1_2(150, 0, o.w_2.b)
                            }
                            scope.launch(block = u2_2(stateLayer, spec, null, 26))
                        }
                        // Recorded last so the next emit compares against what was just applied.
                        stateLayer.e = newest
                    }
                }
            }
            else -> {
                (function as v5.f_2).e(target as z5.n_2, value as v5.c_2)
            }
        }
    }
}
