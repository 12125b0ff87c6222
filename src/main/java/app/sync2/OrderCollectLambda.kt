package app.sync2

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Job body: collects the service's updates into a fresh list; mode (0 or 1) selects the collector's variant.
internal fun orderCollectJob(
    service: InteractionSource,
    state: MutableState<Boolean>,
    mode: Int
): suspend CoroutineScope.() -> Unit = {
    val collected = ArrayList<Any>()
    service.interactions.collect(NonEmptyTracker(collected, state, mode))
}
