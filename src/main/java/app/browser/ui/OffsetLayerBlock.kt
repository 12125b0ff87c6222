/*
 * Serves as a single callback type with four behaviors chosen by variant. Variants 0 to 2 read a
 * Placeable's height and slide a graphics layer vertically by the given fraction. Any other
 * variant drives a Transition one frame at a time from a nanosecond frame clock. The suppression
 * lets the file use Transition members that Kotlin visibility would otherwise reject.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.browser.ui

import androidx.compose.animation.core.Transition
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.Placeable
import kotlin.math.roundToLong

class OffsetLayerBlock(
    private val owner: Any,
    private val fraction: Float,
    private val variant: Int,
) : (Any?) -> Unit {
    override fun invoke(placementScope: Any?) {
        when (variant) {
            // With height 100 and fraction 0.25, variant 0 gives 25, variant 1 gives -75 and
            // variant 2 gives 75.
            0 -> {
                val p = owner as Placeable
                val ps = (placementScope as GraphicsLayerScope)
                ps.translationY = p.height * fraction
            }
            1 -> {
                val p = owner as Placeable
                val ps = (placementScope as GraphicsLayerScope)
                ps.translationY = -p.height * (1f - fraction)
            }
            2 -> {
                val p = owner as Placeable
                val ps = (placementScope as GraphicsLayerScope)
                ps.translationY = p.height * (1f - fraction)
            }
            else -> {
                val st = owner as Transition<*>
                val t = placementScope as Long
                if (!st.isSeeking) {
                    // The first unseeked frame becomes the start time and marks the state running,
                    // so later frames measure elapsed time from it.
                    if (st.startTimeNanos == Long.MIN_VALUE) {
                        st.startTimeNanos = t
                        st.transitionState.isRunning = true
                    }
                    // Frame time is scaled by the duration scale unless that scale is zero.
                    var elapsedTime = (t - st.startTimeNanos)
                    // With start 1000, frame 3000 and fraction 0.5, the elapsed time becomes 4000.
                    // At zero, onFrame is told to finish at once.
                    if (fraction != 0f) {
                        elapsedTime = (elapsedTime.toDouble() / fraction).roundToLong()
                    }

                    st.playTimeNanos = elapsedTime
                    st.onFrame(elapsedTime, fraction == 0f)
                }
            }
        }
    }
}
