package app.screen

import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * A pointer handler with two gesture detectors that SideEffectTask kind 0 runs side by side in
 * one pointer-input scope: [kind] 1 the press detector, 2 the drag detector.
 */
interface PointerHandler {
    suspend fun detectPress(scope: PointerInputScope)

    suspend fun detectDrag(scope: PointerInputScope)
}

/** One of the two detectors of [handler] in [scope], chosen by [kind] (see [PointerHandler]). */
internal class PointerTask(
    private val scope: PointerInputScope,
    private val handler: PointerHandler,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        when (kind) {
            1 -> handler.detectPress(scope)
            else -> handler.detectDrag(scope)
        }
    }
}
