package app.webview

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * How far the browser chrome above a tab's WebView is pulled out: [offset] runs from 0 (hidden)
 * to 1 (fully shown) over [dragSteps] pixels. While the chrome is being hidden the page is in
 * "refreshing" mode (the WebView is laid out without it); [released] is set while a finger is
 * down, and [dragAccumulator] buffers the drag until the resized WebView has drawn a frame
 * (ScrollPolicyCallback). Settle animations run in [scope].
 */
class PullRefreshState(private val scope: CoroutineScope) {
    @JvmField
    val offset: MutableFloatState = mutableFloatStateOf(1f)

    @JvmField
    val visibleState: MutableState<Boolean> = mutableStateOf(true)

    private val refreshing = mutableStateOf(false)

    @JvmField
    var released = false

    @JvmField
    var refreshTriggered = false

    @JvmField
    var dragAccumulator = 0f

    @JvmField
    var dragSteps = 0

    @JvmField
    var animationJob: Job? = null

    fun isRefreshing(): Boolean = refreshing.value

    fun setRefreshing(value: Boolean) {
        refreshing.value = value
    }

    /**
     * The finger left the page: the chrome snaps to hidden or shown, following a fling's
     * direction or else the nearer end; it never hides where the page cannot be pulled.
     */
    fun onRelease(velocity: Float, isFling: Boolean, canPull: Boolean) {
        released = false
        dragAccumulator = 0f
        if (refreshTriggered) return
        val current = offset.floatValue
        val target = when {
            !canPull -> 1f
            isFling -> if (velocity < 0f) 0f else 1f
            else -> if (current >= 0.5f) 1f else 0f
        }
        animateTo(target, cancellable = true)
    }

    /** The page is back near its top: the chrome is shown again and the refresh mode ends. */
    fun settle() {
        if (released || refreshTriggered) return
        if (offset.floatValue == 1f && !isRefreshing()) return
        animateTo(1f, cancellable = false)
    }

    private fun animateTo(target: Float, cancellable: Boolean) {
        animationJob?.cancel(null)
        refreshTriggered = !cancellable
        animationJob = scope.launch {
            try {
                val animatable = Animatable(offset.floatValue)
                animatable.animateTo(target) { offset.floatValue = value }
                if (target == 1f) {
                    setRefreshing(false)
                    visibleState.value = true
                }
            } finally {
                refreshTriggered = false
            }
        }
    }
}
