package app.modifier

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role

/**
 * Clickable without a ripple: the element fades while pressed instead (the form
 * app.utils.CommonUtils compiles, a button role by default).
 */
fun Modifier.pressFadeClickable(
    enabled: Boolean = true,
    role: Role? = Role.Button,
    onClick: () -> Unit,
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    graphicsLayer { alpha = if (isPressed) 0.5f else 1f }
        .clickable(interactionSource, null, enabled, role = role, onClick = onClick)
}
