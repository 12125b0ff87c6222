/*
 * Suspend completion handler that sets a BooleanRef to true for kind 0 or otherwise decrements an
 * ActiveCounter. It does not read the collector or throwable arguments.
 */
package app.ui3

import app.runner.ActiveCounter
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class SuspendFlagSetter(
    val kind: Int,
    val target: Any,
) {
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        throwable: Throwable?,
    ) {
        when (kind) {
            0 -> (target as Ref.BooleanRef).element = true
            else -> (target as ActiveCounter).count.decrementAndGet()
        }
    }
}
