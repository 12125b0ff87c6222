package app.assistant.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.assistant3.AssistantEvent
import app.assistant3.LinkClickHandler
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import assistant.LinkExtractor
import assistant.LinkIndex
import assistant.Message
import assistant.UserMessageLink

/**
 * The text of one chat message: the user's question in a bubble ([isUser]) with its addresses as
 * links, the assistant's answer with its markdown; a tapped link goes to [onAction] through [LinkClickHandler] (a product the
 * [linkIndex] knows opens as a product, another link as a link).
 */
@Composable
internal fun AssistantMessageContent(
    isUser: Boolean,
    message: Message,
    linkIndex: LinkIndex,
    onAction: (AssistantEvent) -> Unit,
) {
    val colors = LocalAppColors.current
    val style = LocalAppTypography.current.bodyMedium
    if (isUser) {
        // The addresses the user typed (LinkExtractor) become links.
        val text = remember(message.text, linkIndex) {
            val onLink = LinkClickHandler(linkIndex, message, { onAction(it as AssistantEvent) }, 0)
            val plain = StringBuilder()
            val links = ArrayList<UserMessageLink>()
            LinkExtractor.extractUrls(message.text, plain, links)
            buildAnnotatedString {
                append(plain.toString())
                for (link in links) {
                    addLink(LinkAnnotation.Clickable(link.url) { onLink(link.url) }, link.start, link.end)
                    addStyle(SpanStyle(color = colors.link, textDecoration = TextDecoration.Underline), link.start, link.end)
                }
            }
        }
        Text(
            text,
            modifier = Modifier.background(colors.accentLight, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            color = colors.textPrimary,
            style = style,
        )
    } else {
        val linkColor = colors.link
        val text = remember(message.text, linkColor, linkIndex) {
            parseMarkdown(message.text, linkColor, LinkClickHandler(linkIndex, message, { onAction(it as AssistantEvent) }, 1))
        }
        Text(text, color = colors.textPrimary, style = style)
    }
}
