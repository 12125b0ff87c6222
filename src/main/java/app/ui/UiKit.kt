package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import kotlinx.coroutines.flow.Flow

/**
 * Collects one-off events of [flow] while the screen is at least started, so events sent while it
 * is in the background wait in the flow instead of being handled off screen.
 */
@Composable
fun <T> ObserveAsEvents(flow: Flow<T>, onEvent: (T) -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentOnEvent = rememberUpdatedState(onEvent)
    LaunchedEffect(flow, lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collect { currentOnEvent.value(it) }
        }
    }
}

/** Clickable without the press ripple. */
fun Modifier.clickableNoRipple(enabled: Boolean = true, role: Role? = null, onClick: () -> Unit): Modifier =
    composed {
        clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            enabled = enabled,
            role = role,
            onClick = onClick,
        )
    }

/** Clickable with the theme's default press feedback. */
fun Modifier.tappable(enabled: Boolean = true, role: Role? = null, onClick: () -> Unit): Modifier =
    clickable(enabled = enabled, role = role, onClick = onClick)

/** The tabs grid: two columns of tab cards. */
fun TabsGridCells(): GridCells = GridCells.Fixed(2)

/** A chat message block: optional caption above the message content. */
@Composable
fun MessageContainer(caption: String?, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        if (caption != null) {
            Text(caption, color = LocalAppColors.current.textSecondary, style = LocalTextStyles.current.caption)
            Spacer(Modifier.height(4.dp))
        }
        content()
    }
}
