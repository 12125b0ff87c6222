package compose.ui

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animate
import compose.anchored.AnchorDragScope
import compose.anchored.AnchorSet

// Animates the drag scope from the current offset (0 when unknown) to the position of the target anchor.
internal fun SuspendBlock(
	state: SheetDragState,
	velocity: Float,
	animationSpec: AnimationSpec<Float>
): suspend (AnchorDragScope, AnchorSet, DragAnchorValue) -> Unit = { dragScope, anchors, target ->
	val targetOffset = anchors.positionOf(target)
	if (!targetOffset.isNaN()) {
		// A NaN offset means no position yet, so the animation starts from 0 instead.
		var prev = if (state.anchoredDraggableState.offsetState.floatValue.isNaN()) 0f else state.anchoredDraggableState.offsetState.floatValue
		// Each frame drags to the animated value, keeping the sheet offset in step with the
		// animation.
		animate(prev, targetOffset, velocity, animationSpec) { value, lastVelocity ->
			dragScope.dragTo(value, lastVelocity)
			prev = value
		}
	}
}
