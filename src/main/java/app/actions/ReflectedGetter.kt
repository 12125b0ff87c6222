package app.actions

import app.network.AgentEvent
import kotlin.jvm.internal.s_2
import wb.b_2
import wb.g_2
import z0.p2_2

class ReflectedGetter(
    flags: Int,
    kind: Int,
    stateManager: Class<*>,
    receiver: Any?,
    recreateMutex: String,
    coroutineHistogram: String,
) : s_2(receiver, stateManager, recreateMutex, coroutineHistogram, flags),
    g_2 {
    val kind = kind

    // The reference stands for itself; no reflective lookup is made.
    public override fun computeReflected(): b_2 = this

    /**
     * kind picks which value is read. Kind 0 needs an AgentEvent receiver and kind 2 accepts any
     * non-null receiver. Every other kind, including unknown ones, casts to p2_2. A receiver of
     * the wrong type throws ClassCastException.
     */
    override fun get(): Any? = when (kind) {
        0 -> (receiver as AgentEvent).title
        1 -> (receiver as p2_2).value
        2 -> receiver.javaClass.simpleName
        3 -> (receiver as p2_2).value
        4 -> (receiver as p2_2).value
        5 -> (receiver as p2_2).value
        else -> (receiver as p2_2).value
    }

    /**
     * Calling the reference behaves the same as get().
     */
    override operator fun invoke(): Any? = get()
}
