/*
 * Renders a product report in Compose. ProductReportScreen collects state from
 * ProductCardViewModel, copies a link to the clipboard when the copied URL changes, and hands the
 * state and the view model's onEvent to ProductReportContent. ProductReportContent takes one of
 * two layouts based on whether uiState.source equals "browser_page". In that case it shows a top
 * bar plus the loading, error and report sections. Otherwise it shows a close header, the
 * product's image, price, rating and review summary, and a fixed action bar. Every user action
 * goes back as a ProductReportEvent through the one onEvent callback, and ReviewTopicChip keeps
 * its own expand state per report detail.
 */
package app.assistant

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.assistant.widgets.AssistantButton
import com.vffin.browsershell.R
import app.assistant.widgets.LinkIcon
import app.assistant.widgets.RemoteImage
import app.ui.components.sectionCard as ReportCard
import app.assistant.widgets.ReviewsIcon
import app.theme.AppTheme
import app.assistant.widgets.formatPrice
import app.assistant.widgets.CheckIcon
import app.assistant.widgets.DiscussIcon
import java.math.BigDecimal
import java.math.RoundingMode
import app.assistant.widgets.MarkdownText
import assistant.ReportDetail
import app.ui.clickableNoRipple
import androidx.hilt.navigation.compose.hiltViewModel
import app.assistant.widgets.ErrorIcon
import androidx.compose.runtime.currentComposer
import app.assistant.route.AssistantTexts
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import app.assistant.widgets.AssistantTopBar

/**
 * Header row for the non-browser layout. The title is centred between a 40dp close target on the
 * left and a matching 40dp spacer on the right, and a long title is cut to one line with an
 * ellipsis.
 */
@Composable
internal fun ProductReportHeader(
    title: String,
    onClose: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 14.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The outer 40dp box is the tap target for onClose, so a tap near the smaller visible
        // circle still closes. clickableNoRipple is used for the click.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clickableNoRipple(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            // Visible 32dp circle drawn inside the 40dp tap area, with the arrow icon centred in
            // it.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(LocalAppColors.current.surfaceVariant, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.KeyboardArrowDown,
                    contentDescription = stringResource(R.string.assistant_close),
                    modifier = Modifier.size(20.dp),
                    tint = LocalAppColors.current.onSurfaceVariant,
                )
            }
        }
        // weight(1f) gives the title all width left over after the two 40dp side slots, so
        // maxLines = 1 and the ellipsis apply to that width.
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = LocalAppTypography.current.titleMedium,
        )
        // Mirrors the 40dp close box so the centred title sits in the middle of the row, not in
        // the middle of the space after the button.
        Spacer(modifier = Modifier.width(40.dp))
    }
}

/**
 * Stateless body of the screen. It reads only uiState and reports every interaction through
 * onEvent, so it can be driven from previews or tests without a view model. The layout branches on
 * source == "browser_page" three times: for the header, for the scrolling body, and for whether
 * the bottom action bar is drawn.
 */
@Composable
internal fun ProductReportContent(
    uiState: ProductReportUiState,
    onEvent: (ProductReportEvent) -> Unit,
) {
    val product = uiState.product
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
    ) {
        // Browser-page reports use the shared AssistantTopBar with a back action. Every other
        // source uses ProductReportHeader. Both send ProductReportEvent.Close.
        if (uiState.source == "browser_page") {
            // A blank product name, including one made only of spaces, falls back to the generic
            // product string. The same fallback is repeated for the other header and for the large
            // title further down.
            val title = if (product.name.isBlank()) {
                stringResource(R.string.assistant_product)
            } else {
                product.name
            }
            AssistantTopBar(
                title = title,
                onBack = { onEvent(ProductReportEvent.Close) },
                titleStyle = AppTheme.typography.titleMedium,
                titleMaxLines = 1,
            )
        } else {
            val title = if (product.name.isBlank()) {
                stringResource(R.string.assistant_product)
            } else {
                product.name
            }
            ProductReportHeader(
                title = title,
                onClose = { onEvent(ProductReportEvent.Close) },
            )
        }

        // weight(1f) lets the scrolling body take all height left after the header and, when
        // drawn, the bottom action bar, so that bar stays pinned below the scrolled content.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 8.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // In browser-page mode the loading, error and report blocks are checked on their own,
            // not as alternatives. If the state holds several at once, say loading with an old
            // report, all of them are drawn in order.
            if (uiState.source == "browser_page") {
                if (uiState.loading) {
                    CircularProgressIndicator()
                    Text(
                        text = "Анализируем товар…",
                        style = AppTheme.typography.bodySmall,
                    )
                }
                // A non-null error shows its resolved text in a card, followed by a Retry button
                // that sends ProductReportEvent.Retry.
                uiState.error?.let { error ->
                    ReportCard {
                        Text(text = AssistantTexts.resolveText(error, currentComposer))
                    }
                    TextButton(onClick = { onEvent(ProductReportEvent.Retry) }) {
                        Text(text = stringResource(R.string.assistant_retry))
                    }
                }
                // The report is drawn only when present: optional summary, filtered checks, detail
                // chips, pros, cons, conclusion, then the ask button.
                uiState.report?.let { report ->
                    if (report.summary.isNotBlank()) {
                        Text(
                            text = report.summary,
                            style = AppTheme.typography.bodyLarge,
                        )
                    }
                    // Reviews and seller checks are always shown, other checks only when they found a problem
                    report.checks
                        .filter { check ->
                            check.title == "Отзывы" ||
                                check.title == "Продавец" ||
                                (check.status != "ok" && check.status != "no_data")
                        }
                        .forEach { check ->
                            ReportCard {
                                Text(text = check.title)
                            }
                        }
                    // Each detail becomes a collapsible ReviewTopicChip that shows its title until
                    // tapped.
                    report.details.forEach { detail ->
                        ReviewTopicChip(detail = detail)
                    }
                    // The pros card and the cons card are skipped when their lists are empty, so
                    // no empty card is drawn.
                    if (report.pros.isNotEmpty()) {
                        ReportCard {
                            report.pros.forEach { item ->
                                Text(text = item)
                            }
                        }
                    }
                    if (report.cons.isNotEmpty()) {
                        ReportCard {
                            report.cons.forEach { item ->
                                Text(text = item)
                            }
                        }
                    }
                    // The conclusion card has no blank check, so it is drawn even when the
                    // conclusion text is empty.
                    ReportCard {
                        Text(text = report.conclusion)
                    }
                    // Sends AskAboutReport. The button appears only once a report exists, since it
                    // sits inside the report block.
                    OutlinedButton(
                        onClick = { onEvent(ProductReportEvent.AskAboutReport) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(text = stringResource(R.string.assistant_ask_about_report))
                    }
                }
            } else {
                // A null or blank image URL skips the image entirely, so no empty 200dp
                // placeholder takes up space.
                val imageUrl = product.imageUrl?.takeIf { it.isNotBlank() }
                if (imageUrl != null) {
                    RemoteImage(
                        url = imageUrl,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(RoundedCornerShape(14.dp)),
                        placeholderColor = AppTheme.colors.surface,
                    )
                }

                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    product.brand?.let { brand ->
                        Text(
                            text = brand,
                            color = AppTheme.colors.accent,
                            style = AppTheme.typography.labelSmall,
                        )
                    }
                    val title = if (product.name.isBlank()) {
                        stringResource(R.string.assistant_product)
                    } else {
                        product.name
                    }
                    Text(
                        text = title,
                        style = AppTheme.typography.titleLarge,
                    )
                }

                // The price is shown only if the string parses as a BigDecimal and is above zero.
                // For example, "1299.50" is shown, while "0" or a string with spaces or a currency
                // sign parses to null or zero and hides the whole price row.
                val price = product.price?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
                if (price != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = formatPrice(price),
                            modifier = Modifier.alignByBaseline(),
                            style = AppTheme.typography.headlineSmall,
                        )
                        // The old price counts only when it parses and is strictly greater than
                        // the current price. An equal or lower old price shows no strikethrough
                        // and no discount badge, so the badge never shows a negative figure.
                        val oldPrice = product.oldPrice?.toBigDecimalOrNull()?.takeIf { it > price }
                        if (oldPrice != null) {
                            Text(
                                text = formatPrice(oldPrice),
                                modifier = Modifier.alignByBaseline(),
                                color = AppTheme.colors.secondaryText,
                                textDecoration = TextDecoration.LineThrough,
                                style = AppTheme.typography.bodySmall,
                            )
                            // Percentage off, rounded half-up to a whole number with the old price
                            // as the base. For example, price 750 and old price 1000 give (1000 −
                            // 750) × 100 / 1000 = 25, shown as "−25%". Price 667 and old price
                            // 1000 give 33.3, which rounds to "−33%".
                            val discount = "−" + oldPrice.subtract(price)
                                .multiply(BigDecimal(100))
                                .divide(oldPrice, 0, RoundingMode.HALF_UP) + "%"
                            Text(
                                text = discount,
                                modifier = Modifier
                                    .alignByBaseline()
                                    .background(AppTheme.colors.discountBackground, RoundedCornerShape(12.dp))
                                    .padding(horizontal = 6.dp),
                                color = AppTheme.colors.surface,
                                style = AppTheme.typography.labelSmall,
                            )
                        }
                    }
                }

                val rating = product.rating
                val reviewsCount = product.reviews
                // The rating row appears when there is a non-blank rating or a positive review
                // count. Inside it each part is checked again, so a product with 12 reviews and no
                // rating shows only the review count.
                if (!rating.isNullOrBlank() || reviewsCount > 0) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The star and rating text come as a pair, so the star is never drawn
                        // without a value next to it.
                        val ratingText = rating?.takeIf { it.isNotBlank() }
                        if (ratingText != null) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(3.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Star,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = AppTheme.colors.rating,
                                )
                                Text(
                                    text = ratingText,
                                    style = AppTheme.typography.labelMedium,
                                )
                            }
                        }
                        if (reviewsCount > 0) {
                            Text(
                                text = "$reviewsCount отзывов",
                                color = AppTheme.colors.secondaryText,
                                style = AppTheme.typography.bodyMedium,
                            )
                        }
                    }
                }

                val description = product.verdict?.takeIf { it.isNotBlank() }
                if (description != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppTheme.colors.surface, RoundedCornerShape(12.dp))
                            .padding(12.dp),
                    ) {
                        Text(
                            text = description,
                            style = AppTheme.typography.bodyMedium,
                        )
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppTheme.colors.surface, RoundedCornerShape(12.dp))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = ReviewsIcon,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = AppTheme.colors.accent,
                        )
                        Text(
                            text = "Что говорят об этом товаре",
                            style = AppTheme.typography.titleSmall,
                        )
                        // The small spinner in the section heading follows summaryLoading alone,
                        // so it keeps spinning next to summary text that is already shown.
                        if (uiState.summaryLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(12.dp),
                                color = AppTheme.colors.accent,
                                strokeWidth = 1.5.dp,
                            )
                        }
                    }
                    // The placeholder line appears only while loading and before any summary text
                    // exists. Once text arrives, the text replaces the placeholder.
                    if (uiState.summaryLoading && uiState.summary.isBlank()) {
                        Text(
                            text = "Смотрю отзывы…",
                            color = AppTheme.colors.secondaryText,
                            style = AppTheme.typography.bodyMedium,
                        )
                    }
                    // Summary text takes priority over the failure message. The failure text and
                    // its Retry button appear only when the summary is blank and summaryFailed is
                    // set. Links inside the Markdown are sent as OpenLink events.
                    if (uiState.summary.isNotBlank()) {
                        MarkdownText(
                            text = uiState.summary,
                            style = AppTheme.typography.bodyMedium,
                            onLinkClick = { url -> onEvent(ProductReportEvent.OpenLink(url)) },
                        )
                    } else if (uiState.summaryFailed) {
                        Text(
                            text = "Не удалось собрать сводку по отзывам. Попробуйте ещё раз.",
                            style = AppTheme.typography.bodyMedium,
                        )
                        TextButton(onClick = { onEvent(ProductReportEvent.RetryReviewSummary) }) {
                            Text(text = stringResource(R.string.assistant_retry))
                        }
                    }
                }
            }
        }

        // The action bar is drawn only outside browser-page mode. It sits outside the scrolling
        // column, so it does not scroll away.
        if (uiState.source != "browser_page") {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppTheme.colors.surface)
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AssistantButton(
                    text = stringResource(R.string.assistant_discuss_product),
                    cornerRadius = 12.dp,
                    height = 48.dp,
                    textStyle = AppTheme.typography.labelLarge,
                    icon = rememberVectorPainter(DiscussIcon),
                    iconSize = 14.dp,
                    onClick = { onEvent(ProductReportEvent.DiscussProduct) },
                )
                TextButton(onClick = { onEvent(ProductReportEvent.SimilarClicked) }, modifier = Modifier.fillMaxWidth()) {
                    ScreenContentLambda(1).invoke(this, currentComposer, 0)
                }
                // Both the open-card and copy-link buttons depend on a non-null product URL. With
                // no URL, only the discuss and similar-products buttons remain.
                product.url?.let { url ->
                    AssistantButton(
                        text = stringResource(R.string.assistant_open_product_card),
                        containerColor = AppTheme.colors.surface,
                        contentColor = AppTheme.colors.accent,
                        borderColor = AppTheme.colors.accent,
                        cornerRadius = 12.dp,
                        height = 48.dp,
                        textStyle = AppTheme.typography.labelLarge,
                        onClick = { onEvent(ProductReportEvent.OpenProductCard(url)) },
                    )
                    // The label is chosen in a fixed order: a copy failure wins over a copied URL,
                    // which wins over the default "copy link" label. The icon below uses the same
                    // order, so the label and the icon always agree.
                    val copyText = if (uiState.copyFailed) {
                        "Не удалось скопировать"
                    } else if (uiState.copiedUrl != null) {
                        "Скопировано"
                    } else {
                        "Копировать ссылку"
                    }
                    AssistantButton(
                        text = copyText,
                        containerColor = AppTheme.colors.surface,
                        contentColor = AppTheme.colors.accent,
                        borderColor = AppTheme.colors.accent,
                        cornerRadius = 12.dp,
                        height = 48.dp,
                        textStyle = AppTheme.typography.buttonSmall,
                        icon = rememberVectorPainter(
                            if (uiState.copyFailed) {
                                // Error icon, shown whenever copyFailed is set, even if copiedUrl
                                // also holds a value.
                                ErrorIcon
                            } else if (uiState.copiedUrl != null) {
                                CheckIcon
                            } else {
                                LinkIcon
                            },
                        ),
                        iconSize = 13.dp,
                        onClick = { onEvent(ProductReportEvent.CopyLink) },
                    )
                }
            }
        }
    }
}

/**
 * Entry point that connects the Hilt-provided view model to the stateless content. It also
 * performs the clipboard side effect, because the clipboard manager is only reachable from
 * composition.
 */
@Composable
internal fun ProductReportScreen(
    viewModel: ProductCardViewModel = hiltViewModel(),
) {
    // collectAsState recomposes this screen each time the view model's state flow emits a new
    // value.
    val uiState by viewModel.state.collectAsState()
    val clipboardManager = LocalClipboardManager.current

    // The effect is keyed on copiedUrl, so it runs when the value changes, not on every
    // recomposition. Setting the same URL again without a change in between does not copy a second
    // time, and a change to null copies nothing.
    LaunchedEffect(uiState.copiedUrl) {
        uiState.copiedUrl?.let { url ->
            clipboardManager.setText(AnnotatedString(url))
        }
    }

    ProductReportContent(
        uiState = uiState,
        onEvent = viewModel::onEvent,
    )
}

/**
 * Collapsible card for one report detail. It shows the title with an arrow, and a tap anywhere in
 * the card toggles the full list of lines.
 */
@Composable
internal fun ReviewTopicChip(
    detail: ReportDetail,
) {
    // The expanded flag is saved across configuration changes. Because the key is the detail's
    // title, a detail with a different title at the same place starts collapsed again.
    val expandedState = rememberSaveable(
        detail.title,
    ) {
        mutableStateOf(false)
    }

    ReportCard {
        var expanded by expandedState
        // The arrow's rotation animates between 0° when collapsed and 180° when expanded, so it
        // turns to point up while the lines are open.
        val rotation by animateFloatAsState(
            targetValue = if (expanded) {
                180f
            } else {
                0f
            },
            label = "summary-detail-chip-expand-rotation",
        )

        // The click is on the whole column, so tapping the title, the arrow or the expanded text
        // all toggle the card.
        Column(
            modifier = Modifier.clickable {
                expanded = !expanded
            },
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = detail.title,
                    modifier = Modifier.weight(1f),
                )
                Icon(
                    modifier = Modifier.rotate(
                        rotation,
                    ),
                    imageVector = Icons.Rounded.KeyboardArrowDown,
                    contentDescription = null,
                )
            }
            // When expanded, all lines are joined with newlines into one Text, and maxLines is
            // left unbounded so none of them is cut off.
            if (expanded) {
                Text(
                    text = detail.lines.joinToString("\n"),
                    maxLines = Int.MAX_VALUE,
                )
            }
        }
    }
}
