/*
 * One remembered interaction source is passed to clickable, which emits the press interactions,
 * and to collectIsPressedAsState, which turns them into the dimming flag.
 */
package app.assistant.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha

/** Clickable without a ripple; the element dims while it is pressed. */
fun Modifier.pressClickable(onClick: () -> Unit): Modifier = composed {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    this.alpha(if (pressed) 0.5f else 1f).clickable(interactionSource = interaction, indication = null, onClick = onClick)
}
