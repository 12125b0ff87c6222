package chat.sync

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Kind 0 collects the flow into the state; any other kind does the same on the main dispatcher.
internal class SessionCollector(private val flow: Flow<Any?>, private val state: MutableState<Any?>, private val kind: Int) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> flow.collect(AgentEvent(state, 0))
            else -> withContext(Dispatchers.Main.immediate) {
                // Re-enters as kind 0 so collection, and every write into the state, runs on the
                // main dispatcher.
                SessionCollector(flow, state, 0).invoke()
            }
        }
    }
}
