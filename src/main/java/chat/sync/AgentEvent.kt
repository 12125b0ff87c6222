package chat.sync

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes each collected value into [state]; [kind] is the collector's role as [SessionCollector] gives it.
 */
internal class AgentEvent(private val state: MutableState<Any?>, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
