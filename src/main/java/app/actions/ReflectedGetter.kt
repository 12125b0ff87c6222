package app.actions

import app.network.AgentEvent
import androidx.compose.runtime.State
import kotlin.jvm.internal.PropertyReference0
import kotlin.reflect.KCallable

class ReflectedGetter(
    flags: Int,
    kind: Int,
    stateManager: Class<*>,
    receiver: Any?,
    recreateMutex: String,
    coroutineHistogram: String,
) : PropertyReference0(receiver, stateManager, recreateMutex, coroutineHistogram, flags) {
    val kind = kind

    // The reference stands for itself; no reflective lookup is made.
    public override fun computeReflected(): KCallable<*> = this

    /**
     * kind picks which value is read. Kind 0 needs an AgentEvent receiver and kind 2 accepts any
     * non-null receiver. Every other kind, including unknown ones, casts to State. A receiver of
     * the wrong type throws ClassCastException.
     */
    override fun get(): Any? = when (kind) {
        0 -> (receiver as AgentEvent).title
        1 -> (receiver as State<*>).value
        2 -> receiver.javaClass.simpleName
        3 -> (receiver as State<*>).value
        4 -> (receiver as State<*>).value
        5 -> (receiver as State<*>).value
        else -> (receiver as State<*>).value
    }

    /**
     * Calling the reference behaves the same as get().
     */
    override operator fun invoke(): Any? = get()
}
