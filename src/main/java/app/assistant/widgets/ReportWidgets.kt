/*
 * Provides building blocks for the product report screen. It formats rouble prices, draws remote
 * images over a colour, makes full-width buttons and renders the assistant's limited markdown.
 * MarkdownText hands its text to parseMarkdown, which finds bold and link tokens with one regex
 * and builds an AnnotatedString. Its link spans call back into the caller rather than opening
 * anything themselves.
 */
package app.assistant.widgets

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import coil.compose.AsyncImage
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Icons of the product report. */
val ReviewsIcon: ImageVector get() = Icons.Outlined.ThumbUp
val DiscussIcon: ImageVector get() = Icons.AutoMirrored.Outlined.Send
val LinkIcon: ImageVector get() = Icons.Outlined.Share
val CheckIcon: ImageVector get() = Icons.Outlined.Check
val ErrorIcon: ImageVector get() = Icons.Outlined.Warning

/** A price in roubles with grouped thousands, e.g. 1299.5 gives "1 299,5 ₽". */
fun formatPrice(price: BigDecimal): String {
    // Russian symbols supply the comma as the decimal separator. The grouping separator is then
    // fixed to a no-break space, so the result does not depend on which space the locale data uses
    // and the number cannot wrap mid-group.
    val symbols = DecimalFormatSymbols(Locale("ru"))
    symbols.groupingSeparator = '\u00A0'
    // The pattern groups digits by threes, keeps at least one integer digit and at most two
    // fractional digits, and drops trailing zeros. For example, 1234.567 gives "1 234,57 ₽" and
    // 0.50 gives "0,5 ₽".
    return DecimalFormat("#,##0.##", symbols).format(price) + "\u00A0₽"
}

/** An image loaded from [url], over [placeholderColor] until it arrives. */
@Composable
fun RemoteImage(url: String, modifier: Modifier, placeholderColor: Color) {
    // The colour is the Box's background and the image draws over it at full width. The colour
    // therefore shows until the image paints, and stays visible wherever the image does not cover
    // the box.
    Box(modifier.background(placeholderColor)) {
        AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxWidth())
    }
}

/** A full-width action button with an optional leading [icon]. */
@Composable
fun AssistantButton(
    text: String,
    cornerRadius: Dp,
    height: Dp,
    textStyle: TextStyle,
    onClick: () -> Unit,
    containerColor: Color = LocalAppColors.current.accent,
    contentColor: Color = LocalAppColors.current.white,
    borderColor: Color? = null,
    icon: Painter? = null,
    iconSize: Dp = 16.dp,
) {
    // A border is added only when borderColor is given. The icon and text below are tinted with
    // contentColor directly, matching the colour passed to the button.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(height),
        shape = RoundedCornerShape(cornerRadius),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor),
        border = borderColor?.let { BorderStroke(1.dp, it) },
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(iconSize), tint = contentColor)
            }
            Text(text, style = textStyle, color = contentColor)
        }
    }
}

/**
 * Text with the markdown the assistant writes: **bold** spans and [label](url) links; a tapped
 * link goes to [onLinkClick].
 */
@Composable
fun MarkdownText(text: String, style: TextStyle, onLinkClick: (String) -> Unit) {
    val linkColor = LocalAppColors.current.link
    Text(parseMarkdown(text, linkColor, onLinkClick), style = style)
}

/**
 * Group 1 is the text between double asterisks, matched lazily so that "**a** and **b**" gives two
 * bold spans. Groups 2 and 3 are a link's label, which has no ']', and its URL, which has no ')'
 * or whitespace. Text inside a token is not parsed again, so a link inside bold stays literal.
 */
private val markdownToken = Regex("""\*\*(.+?)\*\*|\[([^\]]+)]\(([^)\s]+)\)""")

/**
 * Copies the text between matches unchanged and moves start past each match. findAll returns
 * matches in order and without overlap, so every character is appended once. Example: "see
 * [shop](u) now" appends "see ", then the underlined label "shop" linked to u, then " now".
 */
internal fun parseMarkdown(text: String, linkColor: Color, onLinkClick: (String) -> Unit): AnnotatedString =
    buildAnnotatedString {
        var start = 0
        for (match in markdownToken.findAll(text)) {
            append(text.substring(start, match.range.first))
            val bold = match.groups[1]
            if (bold != null) {
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(bold.value) }
            } else {
                val url = match.groupValues[3]
                // The annotation's tag is the URL, and a tap only calls onLinkClick with it.
                val link = LinkAnnotation.Clickable(url) { onLinkClick(url) }
                withLink(link) {
                    withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) {
                        append(match.groupValues[2])
                    }
                }
            }
            // range.last is inclusive, hence the + 1.
            start = match.range.last + 1
        }
        // Appends the tail after the last token, or the whole text when nothing matched.
        append(text.substring(start))
    }
