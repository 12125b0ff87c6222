package app.assistant.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import assistant.AssistantBlock
import assistant.LinkIndex
import assistant.Message

/**
 * The text of one chat message: the user's question in a bubble ([isUser]), the assistant's answer
 * as plain text. A message that carries a block hands it to [onAction] when tapped.
 */
@Composable
internal fun AssistantMessageContent(
    isUser: Boolean,
    message: Message,
    linkIndex: LinkIndex,
    onAction: (AssistantBlock) -> Unit,
) {
    val colors = LocalAppColors.current
    val block = message.block
    val modifier = if (isUser) {
        Modifier.background(colors.accentLight, RoundedCornerShape(16.dp)).padding(horizontal = 12.dp, vertical = 8.dp)
    } else {
        Modifier
    }
    Text(
        message.text,
        modifier = if (block != null) modifier.pressClickable { onAction(block) } else modifier,
        color = colors.textPrimary,
        style = LocalAppTypography.current.bodyMedium,
    )
}
