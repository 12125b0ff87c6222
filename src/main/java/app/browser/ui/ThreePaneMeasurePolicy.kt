/*
 * Stacks three children vertically: index 1 on top, index 2 pinned to the bottom, and index 0
 * placed below the top pane. Each measure pass reports the top pane's height through the callback.
 */
package app.browser.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

class ThreePaneMeasurePolicy(
    private val onWidthMeasured: (Int?) -> Unit,
    private val reversed: Boolean,
    private val layoutContent: () -> Unit,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val lw = constraints.maxWidth
        val lh = constraints.maxHeight
        // The two side panes take the full width and any height they need.
        val sideC = constraints.copy(minWidth = lw, minHeight = 0)
        val p1 = measurables[1].measure(sideC)
        val p2 = measurables[2].measure(sideC)
        onWidthMeasured.invoke(p1.height)
        // With height 800 and side panes 56 and 64, the middle pane gets 680. When reversed, it
        // gets the full 800 and runs under the bottom pane.
        val contentWidth =
            if (reversed) lh else (lh - p1.height - p2.height).coerceAtLeast(0)
        val p0 = measurables[0].measure(Constraints.fixed(lw, contentWidth))
        return layout(lw, lh) {
            layoutContent()
            p1.placeRelative(0, 0)
            p0.placeRelative(0, p1.height)
            p2.placeRelative(0, lh - p2.height)
        }
    }
}
