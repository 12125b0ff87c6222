@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Material3's internal anchored-draggable types and SheetState.anchoredDraggableState, as its own code uses them
package compose.ui

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.internal.AnchoredDragScope
import androidx.compose.material3.internal.DraggableAnchors

// Animates the drag scope from the current offset (0 when unknown) to the position of the target anchor.
@OptIn(ExperimentalMaterial3Api::class)
internal fun SuspendBlock(
	state: SheetState,
	velocity: Float,
	animationSpec: AnimationSpec<Float>
): suspend (AnchoredDragScope, DraggableAnchors<SheetValue>, SheetValue) -> Unit = { dragScope, anchors, target ->
	val targetOffset = anchors.positionOf(target)
	if (!targetOffset.isNaN()) {
		// A NaN offset means no position yet, so the animation starts from 0 instead.
		var prev = if (state.anchoredDraggableState.offset.isNaN()) 0f else state.anchoredDraggableState.offset
		// Each frame drags to the animated value, keeping the sheet offset in step with the
		// animation.
		animate(prev, targetOffset, velocity, animationSpec) { value, lastVelocity ->
			dragScope.dragTo(value, lastVelocity)
			prev = value
		}
	}
}
