/*
 * Draws a notice card in the chat that can be collapsed and, optionally, closed. Its open and
 * hidden flags are kept in saveable state, so they are restored along with the rest of the saved
 * state. A tap on the title, handled through pressClickable, flips the open flag. The close button
 * sets the hidden flag, and from then on the composable returns before drawing anything.
 */
package app.assistant.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.assistant4.AppIconButton
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import com.vffin.browsershell.R

/**
 * A notice over the chat: its title, and its message while [expanded] (a tap on the title toggles
 * it). With [dismissible] a close button hides it until the screen is recreated.
 */
@Composable
fun NoticeBanner(title: String, message: String, expanded: Boolean, dismissible: Boolean) {
    // Once this flag is true, nothing in this composable sets it back to false.
    val hidden = rememberSaveable { mutableStateOf(false) }
    // The state is keyed on expanded. When the caller passes a different expanded value, the
    // stored flag is dropped and restarts from the new value, losing the user's toggle. While the
    // value stays the same, the toggle is kept.
    val open = rememberSaveable(expanded) { mutableStateOf(expanded) }
    // The early return comes after both remember calls, so the saved state slots are still created
    // on every composition.
    if (hidden.value) return
    val colors = LocalAppColors.current
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .background(colors.accentLight, RoundedCornerShape(12.dp)).padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                title,
                modifier = Modifier.weight(1f).pressClickable { open.value = !open.value },
                color = colors.textPrimary,
                style = LocalAppTypography.current.textStyle19,
            )
            if (dismissible) {
                AppIconButton(onClick = { hidden.value = true }) {
                    Icon(Icons.Outlined.Close, contentDescription = stringResource(R.string.assistant_close))
                }
            }
        }
        // A blank message draws nothing even while open, so a tap on the title then has no visible
        // effect.
        if (open.value && message.isNotBlank()) {
            Text(message, color = colors.textSecondary, style = LocalAppTypography.current.textStyle20)
        }
    }
}
