package app.webview

import filters.ReleaseCondition
import flows.HostStateCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class PoolReleaseTask(
    private val host: WebDiagnosticHost,
    private val variant: Int,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Variant 0 never returns by itself, and other variants suspend until the first matching
     * state.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (variant) {
        // Collects the host state for as long as the coroutine runs.
        0 -> host.host.stateStore.collect(HostStateCollector(1, host))
        else -> host.host.stateStore.first(ReleaseCondition(2, 6, null))
    }
}
