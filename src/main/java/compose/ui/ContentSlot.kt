package compose.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

// Box that shows the slot content once one has been set; nothing is drawn while the slot is empty.
fun ContentSlot(value: Long, kind: Int): @Composable AnimatedVisibilityScope.() -> Unit = when (kind) {
	// Both kinds build the same Box; value is not read.
	0 -> {
		{
			// The slot starts empty and is remembered, so it survives recomposition.
			val slot = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }

			Box(contentAlignment = androidx.compose.ui.Alignment.Center, propagateMinConstraints = false) {
				// While the slot holds null, the Box draws nothing.
				slot.value?.invoke()
			}
		}
	}
	else -> {
		{
			val slot = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }

			Box(contentAlignment = androidx.compose.ui.Alignment.Center, propagateMinConstraints = false) {
				slot.value?.invoke()
			}
		}
	}
}
