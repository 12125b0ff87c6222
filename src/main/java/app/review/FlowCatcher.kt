/*
 * Wraps a source flow. For kind 0 it forwards values until a predicate first fails and then ends
 * collection without an error. Any other kind turns each emitted preferences value into parsed
 * chats. FlowStep does the work for each value.
 */
package app.review

import app.assistant2.ChatHistoryRepository
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlowCatcher(
    val source: Flow<Any?>,
    val value: Any?,
    val kind: Int,
) : Flow<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> {
                // The step aborts the source as soon as the predicate fails
                val step = FlowStep(0, value as suspend (Any?) -> Boolean, collector)
                try {
                    (source as ec.p_2).collect(step)
                } catch (e: fc.a_2) {
                    // Only the abort thrown by this collection's own step is swallowed; an abort
                    // from another step belongs to an outer collector and must propagate.
                    if (e.a !== step) {
                        throw e
                    }
                    // Rethrows if the coroutine was cancelled meanwhile.
                    coroutineContext.ensureActive()
                }
            }
            else -> {
                source.collect(FlowStep(collector, value as ChatHistoryRepository))
            }
        }
    }
}
