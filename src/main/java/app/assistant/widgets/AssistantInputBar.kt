/*
 * Lays out the chat composer as a rounded row: a transparent text field that takes the remaining
 * width, followed by one icon button. The keyboard's send key and the button both pass through the
 * same actionEnabled check before calling onAction. The caller therefore decides whether that
 * action sends or stops, and the bar only picks the icon and tint.
 */
package app.assistant.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.assistant4.AppIconButton
import app.theme.LocalAppColors
import com.vffin.browsershell.R

/**
 * The question field at the bottom of the chat. Its button sends the text, or stops the running
 * answer while [showStop]; it does nothing unless [actionEnabled].
 */
@Composable
fun AssistantInputBar(
    value: TextFieldValue,
    showStop: Boolean,
    actionEnabled: Boolean,
    focusRequester: FocusRequester,
    modifier: Modifier,
    onValueChange: (TextFieldValue) -> Unit,
    onFocusChange: (Boolean) -> Unit,
    onAction: () -> Unit,
) {
    // Read once from the composition local and shared by the row background and the icon tint.
    val colors = LocalAppColors.current
    // Modifier order matters here. Padding comes before background, so the 12 dp margin lies
    // outside the rounded background rather than inside it.
    Row(
        modifier.fillMaxWidth().padding(12.dp).background(colors.background, RoundedCornerShape(24.dp)),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the field all the width the button leaves. All four container and
        // indicator colors are transparent, so the row's background shows through and no underline
        // is drawn. The field grows to five lines before it scrolls.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f).focusRequester(focusRequester).onFocusChanged { onFocusChange(it.isFocused) },
            placeholder = { Text(stringResource(R.string.assistant_composer_hint)) },
            maxLines = 5,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = { if (actionEnabled) onAction() }),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )
        // When disabled, the button still receives taps but ignores them. The icon tint switching
        // to the secondary text color is the only visible sign.
        AppIconButton(onClick = { if (actionEnabled) onAction() }) {
            // showStop swaps only the icon, not the action. With a null contentDescription, the
            // button has no spoken label.
            Icon(
                if (showStop) Icons.Outlined.Close else Icons.AutoMirrored.Outlined.Send,
                contentDescription = null,
                tint = if (actionEnabled) colors.accent else colors.textSecondary,
            )
        }
    }
}
