/*
 * A layout modifier that lets its child measure wider than the incoming max width whenever the
 * child's max intrinsic width reaches that limit. It still reports a layout width no larger than
 * the constraint, so the extra width overflows the box and is handled by PlacementLambda during
 * placement. Equality and hashing cover all four fields, so a change to any of them yields an
 * unequal modifier.
 */
package app.screen

import hashing.HashCodes
import input.TransformedText
import layout.LayoutModifier
import layout.Measurable
import layout.MeasureResult
import layout.MeasureScope
import units.ConstraintsMath

class HorizontalScrollModifier(
    @JvmField val scrollerPosition: ScrollerPosition,
    @JvmField val cursorOffset: Int,
    @JvmField val transformedText: TransformedText,
    @JvmField val textLayoutResultProvider: () -> Any?,
) : LayoutModifier {

    override fun measure(scope: MeasureScope, measurable: Measurable, constraints: Long): MeasureResult {
        var childConstraints = constraints
        // Lets the child grow horizontally when its text is wider than the available width
        if (measurable.maxIntrinsicWidth(ConstraintsMath.maxHeight(constraints)) >= ConstraintsMath.maxWidth(constraints)) {
            childConstraints = ConstraintsMath.copy(constraints, 0, Int.MAX_VALUE, 0, 0, 13)
        }
        // The child is measured once, with either the original constraints or the widened ones.
        val placeable = measurable.measure(childConstraints)
        // For example, a 500 px child under a 300 px max width gives a 300 px layout, while the
        // placeable stays 500 px wide.
        val width = Math.min(placeable.width, ConstraintsMath.maxWidth(constraints))
        val height = placeable.height
        // The placement step receives this modifier, the scope, the placeable and the clipped
        // width, and runs when the layout is placed.
        val placement = PlacementLambda(this, scope, placeable, width, 0)
        return scope.layout(width, height, emptyMap(), placement)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is HorizontalScrollModifier) {
            return false
        }
        if (scrollerPosition != other.scrollerPosition) {
            return false
        }
        if (cursorOffset != other.cursorOffset) {
            return false
        }
        if (transformedText != other.transformedText) {
            return false
        }
        if (textLayoutResultProvider != other.textLayoutResultProvider) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines the same four fields that equals compares, multiplying by 31 at each step.
        val i = scrollerPosition.hashCode() * 31
        val withOffset = HashCodes.mix(cursorOffset, i, 31)
        val i1 = (transformedText.hashCode() + withOffset) * 31
        return textLayoutResultProvider.hashCode() + i1
    }

    override fun toString(): String {
        return "HorizontalScrollLayoutModifier(scrollerPosition=" + scrollerPosition + ", cursorOffset=" + cursorOffset +
            ", transformedText=" + transformedText + ", textLayoutResultProvider=" + textLayoutResultProvider + ")"
    }
}
