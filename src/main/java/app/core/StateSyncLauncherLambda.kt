/*
 * Moves a state holder to a value and waits for the move to finish. StateSyncTask opens a
 * coroutine scope and runs StateSyncLauncherLambda in it. The lambda seeds the item holder when
 * initial differs from target, launches the sync body only while the clock runs, then awaits
 * completion and finishes.
 */
package app.core

import app.coroutines.CoroutineBuilders
import app.coroutines.CoroutineScope
import app.lambdas.StateSyncBody

/** Переводит [state] к значению [initial] и ждёт завершения перехода. */
class StateSyncLauncherLambda(
    val initial: Any?,
    val target: Any?,
    val state: StateHolder,
    val scrollState: ItemHolder,
    val offset: Float,
) {
    suspend fun invoke(coroutineScope: CoroutineScope) {
        // When initial equals target, the pending animation is cleared, and the method returns
        // early if the target already holds that value.
        if (initial != target) {
            StateHolder.moveToInitial(state)
        } else {
            state.pendingAnimation = null
            if (state.targetValue.value == initial) return
        }
        val same = initial == target
        if (!same) {
            scrollState.updateState(initial)
            scrollState.setPlayTime(0L)
            state.currentValue.value = initial
            scrollState.setFraction(offset)
        }
        state.setFraction(offset)
        if (state.clock.isRunning()) {
            CoroutineBuilders.launch(coroutineScope, null, null, StateSyncBody(state, null, 12), 3)
        } else {
            state.lastFrameTime = Long.MIN_VALUE
        }
        StateHolder.awaitCompletion(state)
        state.finish()
    }
}

/** Запускает [StateSyncLauncherLambda] в собственной области корутин. */
class StateSyncTask(
    val initial: Any?,
    val target: Any?,
    val state: StateHolder,
    val scrollState: ItemHolder,
    val offset: Float,
) {
    suspend fun invoke() {
        val block = StateSyncLauncherLambda(initial, target, state, scrollState, offset)
        CoroutineBuilders.coroutineScope { block.invoke(this) }
    }
}
