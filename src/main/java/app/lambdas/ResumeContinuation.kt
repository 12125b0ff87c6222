/*
 * Stores the result it is resumed with and re-enters the owner's await with itself, so the
 * suspended call continues from the state held in this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lambdas

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeContinuation(@JvmField val owner: WaiterQueue, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var refHolder: kotlin.jvm.internal.x_2? = null
    @JvmField var pendingValue: Any? = null
    @JvmField var stateFlags = 0
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // The raw Result is kept without unwrapping, so await must read success or failure from
        // pendingValue.
        pendingValue = result
        // Mark the continuation as resumed before re-entering the suspending call.
        stateFlags = stateFlags or Integer.MIN_VALUE
        return owner.await(this)
    }
}
