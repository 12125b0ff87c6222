package app.sync2

import kotlinx.coroutines.CoroutineScope
import z0.y0_2

// Job body: collects the service's updates into a fresh list; mode (0 or 1) selects the collector's variant.
internal fun orderCollectJob(
    service: SyncService,
    state: y0_2,
    mode: Int
): suspend CoroutineScope.() -> Unit = {
    val collected = ArrayList<Any>()
    service.updates.collect(SnapshotCollector(collected, state, mode))
}
