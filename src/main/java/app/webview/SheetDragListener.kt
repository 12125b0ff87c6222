/*
 * Lets a vertical drag move a pull-to-refresh sheet while the content view scrolls under it. On
 * down it resets the ScrollState policy and the PullRefreshState from sheetProvider, records where
 * the sheet started and starts a VelocityTracker. Moves first sort the gesture into a horizontal
 * scroll or a vertical drag, then feed the drag delta into the state's offset or dragAccumulator
 * and shift the event to sheet-relative coordinates. Up hands the velocity to onRelease and then
 * calls onGestureEnd, while cancel or a second pointer releases with zero velocity. onTouch
 * returns false on every path, so the view still handles each event.
 */
package app.webview

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.core.math.MathUtils
import kotlin.math.abs

class SheetDragListener(
    @JvmField val policy: ScrollState,
    @JvmField val sheetProvider: () -> Any?,
    private val onGestureEnd: () -> Any?,
) : View.OnTouchListener {
    /**
     * Created on down and recycled and nulled on up or cancel, so trackMovement records nothing
     * outside a gesture.
     */
    @JvmField var velocityTracker: VelocityTracker? = null
    /**
     * Screen Y of the view's top at down (rawY minus local y).
     */
    private var touchStartY = 0f
    /**
     * Sheet offset in pixels at down: offset 0.5 with dragSteps 400 gives 200.
     */
    private var sheetStartOffset = 0f

    // Velocity is tracked in screen coordinates so the moving sheet does not distort it
    private fun trackMovement(event: MotionEvent) {
        val tracker = velocityTracker ?: return
        // The copy is shifted so the event passed on to the view keeps its own coordinates, and
        // finally recycles it even if tracking throws.
        val shifted = MotionEvent.obtain(event)
        try {
            shifted.offsetLocation(event.rawX - event.x, event.rawY - event.y)
            tracker.addMovement(shifted)
        } finally {
            shifted.recycle()
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The cast throws if the provider yields null or another type.
        val state = sheetProvider.invoke() as app.webview.PullRefreshState
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Drops a tracker left by a gesture that never got up or cancel.
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                trackMovement(event)

                val rawX = event.rawX
                val rawY = event.rawY
                with(policy) {
                    pending = false
                    scrolling = false
                    active = true
                    // startOffset holds the raw X, while currentOffset and lastOffset hold the raw
                    // Y.
                    startOffset = rawX
                    currentOffset = rawY
                    lastOffset = rawY
                }
                with(state) {
                    released = true
                    dragAccumulator = 0f
                    // A running settle animation is stopped so the finger takes over, unless a
                    // refresh has already been triggered.
                    if (!refreshTriggered) {
                        animationJob?.cancel(null)
                    }
                }
                touchStartY = event.rawY - event.y
                sheetStartOffset = state.offset.floatValue * state.dragSteps
            }

            MotionEvent.ACTION_MOVE -> {
                trackMovement(event)

                val rawX = event.rawX
                val rawY = event.rawY
                var scrollDelta = 0f
                val scaled = policy.threshold

                // Decide once per gesture whether it is a horizontal scroll or a vertical drag
                if (policy.active && !policy.scrolling) {
                    // Once pending, scrollDelta is the Y change since the previous move.
                    if (policy.pending) {
                        scrollDelta = rawY - policy.lastOffset
                        policy.lastOffset = rawY
                    } else {
                        val firstScrollDelta = rawY - policy.currentOffset
                        val totalX = rawX - policy.startOffset
                        // With threshold 2 the slop is 16: dx 20 and dy 5 mark a horizontal
                        // scroll, while dx 5 and dy -20 mark pending, but scrollDelta stays 0 for
                        // that event.
                        if (kotlin.math.abs(totalX) >= scaled * 8 && kotlin.math.abs(totalX) > kotlin.math.abs(
                                firstScrollDelta
                            )
                        ) {
                            policy.scrolling = true
                        } else if (!(abs(firstScrollDelta) < scaled * 8)) {
                            policy.pending = true
                            policy.lastOffset = rawY
                        }
                    }
                }

                // Pulling needs the content scrolled at least 60×threshold and still able to
                // scroll down.
                val canPull = view.scrollY.toFloat() >= scaled * 60 && view.canScrollVertically(1)
                val triggered = state.refreshTriggered
                val visible = state.visibleState
                val offset = state.offset
                val steps = state.dragSteps
                // Nothing moves while a refresh is triggered or when there is no delta, and steps
                // 0 also rules out dividing by zero.
                if (!triggered && steps != 0 && scrollDelta != 0f) {
                    if (scrollDelta < 0F) {
                        if (offset.floatValue != 0f && canPull) {
                            if (state.isRefreshing() && visible.value) {
                                // The offset moves by delta/steps: -40 with steps 400 lowers it by
                                // 0.1.
                                offset.floatValue = MathUtils.clamp(offset.floatValue + scrollDelta / steps, 0f, 1f)
                            }
                            else {
                                if (!state.isRefreshing()) {
                                    visible.value = false
                                    state.setRefreshing(true)
                                }
                                // Keeps offset×steps plus the accumulator within 0..steps: offset
                                // 0.25 with steps 400 limits it to -100..300.
                                state.dragAccumulator = MathUtils.clamp(
                                    state.dragAccumulator + scrollDelta,
                                    (-steps) * offset.floatValue,
                                    steps * (1f - offset.floatValue),
                                )
                            }
                        }
                    } else {
                        // Finger moving down: at full offset the accumulator climbs back toward 0
                        // and is capped there, and otherwise the offset rises by delta/steps.
                        if (offset.floatValue == 1f) {
                            state.dragAccumulator += scrollDelta
                            if (state.dragAccumulator > 0f) state.dragAccumulator = 0f
                        } else {
                            offset.floatValue = MathUtils.clamp(offset.floatValue + scrollDelta / steps, 0f, 1f)
                        }
                    }
                }

                // Shift the event so the content sees coordinates relative to the moved sheet
                val currentSheetY = touchStartY + offset.floatValue * steps - sheetStartOffset
                // The event's Y becomes rawY minus the sheet's current top.
                event.offsetLocation(0f, event.rawY - currentSheetY - event.y)
                return false
            }

            MotionEvent.ACTION_UP -> {
                val vc = ViewConfiguration.get(view.context)
                trackMovement(event)
                velocityTracker?.computeCurrentVelocity(1000, vc.scaledMaximumFlingVelocity.toFloat())
                val scrollVelocity = velocityTracker?.yVelocity ?: 0f
                // Only a gesture that reached pending can count as a fling, and the velocity is in
                // px/s capped at the maximum fling velocity.
                val wasDragging = policy.active && policy.pending
                policy.active = false
                policy.scrolling = false
                policy.pending = false
                val isFling = wasDragging && kotlin.math.abs(scrollVelocity) >= vc.scaledMinimumFlingVelocity
                val canPull = view.scrollY.toFloat() >= policy.threshold * 60 && view.canScrollVertically(1)
                state.onRelease(scrollVelocity, isFling, canPull)
                velocityTracker?.recycle()
                velocityTracker = null

                val currentSheetY =
                    touchStartY + state.offset.floatValue * state.dragSteps - sheetStartOffset
                event.offsetLocation(0f, event.rawY - currentSheetY - event.y)
                onGestureEnd.invoke()
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> {
                policy.active = false
                policy.scrolling = false
                policy.pending = false
                val s = sheetProvider.invoke() as app.webview.PullRefreshState
                // released is set on down, so this release uses zero velocity, no fling and
                // canPull true.
                if (s.released) {
                    s.onRelease(0f, false, true)
                }
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return false
    }

}
