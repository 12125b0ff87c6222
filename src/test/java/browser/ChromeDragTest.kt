package browser

import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.webview.PullRefreshState
import app.webview.ScrollState
import app.webview.SheetDragListener
import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The browser page's chrome: scrolling the page down hides the bars and buffers the drag. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChromeDragTest {
    private fun event(action: Int, y: Float) = MotionEvent.obtain(0L, 0L, action, 50f, y, 0)

    @Test
    fun upwardDragOnScrolledPageHidesChromeAndBuffersDrag() {
        val page = object : View(ApplicationProvider.getApplicationContext<Application>()) {
            override fun canScrollVertically(direction: Int) = true
        }
        page.scrollTo(0, 500)
        // A frame clock that gives no frames: the bars' animation waits and writes no state.
        val scope = CoroutineScope(Job() + object : MonotonicFrameClock {
            override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = awaitCancellation()
        })
        val state = PullRefreshState(scope)
        state.dragSteps = 100
        val policy = ScrollState(2f)
        val listener = SheetDragListener(policy, { state }) { Unit }

        listener.onTouch(page, event(MotionEvent.ACTION_DOWN, 400f))
        // 20 px up (over 8 thresholds) confirms a vertical drag; only later moves count.
        listener.onTouch(page, event(MotionEvent.ACTION_MOVE, 380f))
        assertTrue(policy.pending)
        assertFalse(state.isRefreshing())
        listener.onTouch(page, event(MotionEvent.ACTION_MOVE, 350f))

        assertTrue(state.isRefreshing())
        assertFalse(state.visibleState.value)
        assertEquals(-30f, state.dragAccumulator, 0.001f)
        // The offset itself waits for the resized page's next frame.
        assertEquals(1f, state.offset.floatValue, 0.001f)
        scope.cancel()
        // The state writes above are handed to Compose's global snapshot manager on the main looper;
        // it runs before the looper is reset, or later Compose tests would never see them applied.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
