/*
 * Compose building blocks for the cashback screens: progress bars, dialogs, headers, cards,
 * buttons, empty, error and stale states, and rows for accounts, operations and cards. stateScreen
 * shows a stale banner when any requested section is cached, and an error panel for the failure
 * that resolveFailure picks. operationsList keeps a saveable pending card id and a declined flag;
 * tapping a row sets them, a matching card opens a bottom sheet and triggers onSubmit, and every
 * dismissal goes through consumeAnswer, which reports the id to onWithdraw and clears the state.
 * Colours and text styles come from the theme composition locals.
 */
package app.cashback.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vffin.browsershell.R
import app.assistant.ScreenContentLambda
import app.cashback.model.AuthState
import app.cashback.model.CardApplicationLedger
import app.cashback.model.CardDisplayStatus
import app.cashback.model.CardKind
import app.cashback.model.CardStatus
import app.cashback.model.LoadStatus
import app.cashback.model.CashbackCard
import app.cashback.model.CashbackOperation
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.model.KnownApp
import app.cashback.model.StatusCardFactory
import app.cashback.model.Wallet
import app.onboarding2.onboardingButtonContent
import app.theme.AppColors
import app.theme.LocalTextStyles
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Horizontal progress bar: a rounded outline-coloured track with an accent-coloured fill whose
 * width is the clamped progress fraction.
 */
@Composable
fun drawProgress(progress: Float, sizeDp: Float = 8f) {
    // Clamping keeps the fill inside the track: 1.4 draws a full bar and -0.2 an empty one. The
    // same clamped value also feeds the accessibility range.
    val fraction = progress.coerceIn(0f, 1f)
    // Track: full width and a fixed 8dp height. It reports the fraction in the range 0..1 to
    // accessibility services, so the fill itself needs no semantics.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(CircleShape)
            .background(AppColors.current.outline, RectangleShape)
            .semantics { progressBarRangeInfo = ProgressBarRangeInfo(fraction, 0f..1f) },
    ) {
        // Fill: width is the fraction of the track, so 0.25 covers a quarter. Its height comes
        // from sizeDp, whose default of 8 matches the track.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction)
                .height(sizeDp.dp)
                .clip(CircleShape)
                .background(AppColors.current.accent),
        )
    }
}

/**
 * Confirmation dialog that asks whether to reopen or reapply for a card, then reports the user's
 * choice through onAnswer.
 */
@Composable
fun answerButtons(status: CardKind, onAnswer: (Boolean) -> Unit) {
    // Only REOPEN gets the reopen wording; every other kind gets the reapply wording. Dismissing
    // the dialog reports false, the same as "Не сейчас".
    val param = status == CardKind.REOPEN
    // Title and text both come from CardResendAction, with index 0 and 1 and the same reopen flag,
    // so both change wording together with the confirm button.
    AlertDialog(
        onDismissRequest = { onAnswer(false) },
        confirmButton = {
            TextButton(onClick = { onAnswer(true) }, content = onboardingButtonContent(1, param))
        },
        dismissButton = {
            TextButton(onClick = { onAnswer(false) }) { ScreenContentLambda(25).invoke(this, currentComposer, 0) }
        },
        title = { CardResendAction(0, param).invoke(currentComposer, 0) },
        text = { CardResendAction(1, param).invoke(currentComposer, 0) },
    )
}

/**
 * Centred informational block: an info icon, a headline title and a secondary body, spaced 16dp
 * apart with 40dp of space above and below.
 */
@Composable
fun showTitleWithBody(title: String, body: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = AppColors.current.textSecondary,
        )
        Text(
            text = title,
            style = LocalTextStyles.current.headline,
        )
        Text(
            text = body,
            color = AppColors.current.textSecondary,
            style = LocalTextStyles.current.bodyLarge,
        )
    }
}

/**
 * Screen scaffold: a fixed top bar with a back action, then a scrolling column that holds the
 * caller's content.
 */
@Composable
fun topBarWithBack(
    title: String,
    onBack: () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The background is painted on the outer column, so it also covers the area behind the top bar
    // and any empty space below short content.
    val bg = AppColors.current.background
    Column(modifier = Modifier.fillMaxSize().background(bg, RectangleShape)) {
        // The top bar sits outside the scrolled column, so it stays in place while the content
        // scrolls.
        ScreenTopBar(title = title, onBack = onBack)
        // verticalScroll comes before padding, so the 16dp and 4dp insets scroll together with the
        // content. Pass a scrollState from outside to read or restore the scroll position;
        // otherwise a fresh one is remembered here.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            content()
        }
    }
}

/**
 * Rounded, semi-transparent surface card that stacks its content in a column.
 */
@Composable
fun contentCard(
    modifier: Modifier = Modifier,
    horizontalPadding: Float = 16f,
    verticalPadding: Float = 16f,
    content: @Composable ColumnScope.() -> Unit,
) {
    // padding(horizontalPadding) uses a single value, so it insets all four sides, not just left
    // and right. verticalPadding only sets the gap between children; with the defaults, content
    // sits 16dp from every edge with 16dp gaps.
    Column(
        modifier = modifier
            .fillMaxWidth().background(AppColors.current.surface.copy(alpha = 0.8f), RoundedCornerShape(24.dp))
            .padding(horizontalPadding.dp),
        verticalArrangement = Arrangement.spacedBy(verticalPadding.dp),
    ) {
        content()
    }
}

/**
 * Accent-filled pill button that shows a single text label and reports taps as a Button role.
 */
@Composable
fun clickableLink(
    text: String,
    modifier: Modifier = Modifier,
    minHeight: Int = 12,
    minWidth: Int = 40,
    onClick: () -> Unit,
) {
    // Clip and background come before clickable, so the ripple stays inside the rounded shape.
    // heightIn comes before padding, so the minimum height includes the 8dp vertical padding.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(minHeight.dp))
            .background(AppColors.current.accent, RectangleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = maxOf(48, minHeight).dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        val color = AppColors.current.surface
        // minWidth only chooses the text style: exactly 40 gives subtitle and any other value
        // gives titleSmall. It sets no width.
        val style = if (minWidth == 40) LocalTextStyles.current.subtitle else LocalTextStyles.current.titleSmall
        Text(
            text = text,
            color = color,
            style = style,
        )
    }
}

// ============= Atoms =============

@Composable
fun arrowIcon() {
    // Decorative trailing arrow with no content description, so screen readers skip it. cardRow
    // shows it for every card that is not declined.
    Icon(
        painter = painterResource(R.drawable.arrow_go_to),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = AppColors.current.iconMuted,
    )
}

/**
 * Placeholder shown when the cashback history has no entries: an icon, a title and an explanatory
 * body.
 */
@Composable
fun emptyHistoryState(modifier: Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.cashback_history),
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = AppColors.current.iconMuted,
        )
        Text(
            text = stringResource(R.string.cashback_history_empty_title),
            color = AppColors.current.textPrimary,
            textAlign = TextAlign.Center,
            style = LocalTextStyles.current.subtitle,
        )
        Text(
            text = stringResource(R.string.cashback_history_empty_body),
            color = AppColors.current.textSecondary,
            textAlign = TextAlign.Center,
            style = LocalTextStyles.current.body,
        )
    }
}

/**
 * Error panel for a resolved AuthState: an icon, a title and body chosen by failure, and one
 * action button.
 */
@Composable
fun errorState(
    failure: AuthState,
    subject: String,
    isOnlineIssue: Boolean,
    onRetry: () -> Unit,
    onLogin: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(AppColors.current.surface.copy(alpha = 0.8f), RoundedCornerShape(24.dp))
            .padding(horizontal = 16.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only OFFLINE gets the warning icon; every other failure shows the info icon.
        Icon(
            imageVector = if (failure == AuthState.OFFLINE) Icons.Outlined.Warning else Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = AppColors.current.textSecondary,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Title and body follow the failure's declaration order.
            Text(
                text = when (failure.ordinal) {
                    0 -> stringResource(R.string.cashback_offline_title)
                    1 -> stringResource(R.string.cashback_expired_title)
                    // Only this title takes an argument: subject is formatted into the failed-load
                    // message. The other titles ignore it.
                    2 -> stringResource(R.string.cashback_failed_title, subject)
                    else -> throw NoWhenBranchMatchedException()
                },
                textAlign = TextAlign.Center,
                style = LocalTextStyles.current.title,
            )
            Text(
                text = when (failure.ordinal) {
                    0 -> stringResource(R.string.cashback_offline_body)
                    1 -> stringResource(R.string.cashback_expired_body)
                    2 -> stringResource(R.string.cashback_failed_body)
                    else -> throw NoWhenBranchMatchedException()
                },
                color = AppColors.current.textSecondary,
                textAlign = TextAlign.Center,
                style = LocalTextStyles.current.body,
            )
        }
        // NEEDS_AUTH routes the button to onLogin; every other failure routes it to onRetry.
        val action = if (failure == AuthState.NEEDS_AUTH) onLogin else onRetry
        // The button is disabled whenever isOnlineIssue is true. stateScreen passes state.loading
        // here, so it stays disabled while a load is running.
        Button(
            onClick = action,
            modifier = Modifier.heightIn(min = 44.dp),
            enabled = !isOnlineIssue,
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(horizontal = 24.dp),
        ) { Text("retry") }
    }
}

/**
 * Load status block for a set of sections: an optional stale banner followed by an optional error
 * panel.
 */
@Composable
fun stateScreen(
    state: CashbackState,
    sections: Set<CashbackSection>,
    subject: String,
    onRefresh: () -> Unit,
    onLogin: () -> Unit,
) {
    // The banner appears if at least one requested section has a CACHED load. Sections with no
    // entry in state.loads count as not cached.
    val cached = sections.any { state.loads[it]?.status == LoadStatus.CACHED }
    if (cached) staleBanner(isLoading = state.loading, onRefresh = onRefresh)
    // The set is spread into the vararg, so the set's iteration order decides which failure counts
    // as first when no section needs auth.
    val failure = resolveFailure(state, *sections.toTypedArray())
    // With no failure, only the banner (or nothing at all) is drawn.
    if (failure != null) {
        errorState(
            failure = failure,
            subject = subject,
            isOnlineIssue = state.loading,
            onRetry = onRefresh,
            onLogin = onLogin,
        )
    }
}

// Marketplace account row; the arrow shows only while the account is neither connected nor blocked.
@Composable
fun accountRow(
    title: String,
    status: KnownApp?,
    isConnected: Boolean,
    isBlocked: Boolean,
    modifier: Modifier = Modifier,
    showDivider: Boolean,
    onClick: () -> Unit,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .appClickable(role = Role.Button, onClick = onClick)
                .padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo is shown only when status maps to a drawable. With a null status the image
            // is omitted and the title starts at the row's edge.
            marketplaceIcon(status)?.let { iconRes ->
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp).clip(CircleShape),
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        style = appTypography().subtitle,
                    )
                    // The "connect" text is used only when the account is neither connected nor
                    // blocked. Blocked accounts show the connected text in secondary colour, with
                    // the blocked caption below it.
                    Text(
                        text = stringResource(
                            if (!isConnected && !isBlocked) R.string.cashback_accounts_connect
                            else R.string.cashback_accounts_connected,
                        ),
                        color = when {
                            // Blocked is checked first, so an account that is both blocked and
                            // connected gets the secondary colour.
                            isBlocked -> appColors().textSecondary
                            isConnected -> appColors().positive
                            else -> appColors().accent
                        },
                        style = appTypography().label,
                    )
                    if (!isConnected && !isBlocked) {
                        Icon(
                            painter = painterResource(R.drawable.arrow_go_to),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = appColors().accent,
                        )
                    }
                }
                // The caption appears under the title line only for blocked accounts.
                if (isBlocked) {
                    Text(
                        text = stringResource(R.string.cashback_accounts_blocked),
                        color = appColors().textSecondary,
                        style = appTypography().captionSmall,
                    )
                }
            }
        }
        // Callers turn off showDivider, for example on the last row, to avoid a trailing line.
        if (showDivider) {
            HorizontalDivider(color = appColors().divider)
        }
    }
}

/**
 * One history entry: an icon, the title with a local date and time, and a signed amount with an
 * optional status caption.
 */
@Composable
fun operationRow(operation: CashbackOperation) {
    val title = operation.title
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Marketplace logo first, then well-known operation kinds matched by title.
        val iconRes = marketplaceIcon(KnownApp.fromTitle(title)) ?: when {
            // Fragments are tested in this order, so a title that contains several of them gets
            // the first matching drawable. Matching ignores case.
            title.contains("\u0435\u0436\u0435\u0434\u043d\u0435\u0432", ignoreCase = true) -> R.drawable.cashback_daily
            title.contains("\u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446", ignoreCase = true) -> R.drawable.authorization
            title.contains("\u043f\u0435\u0440\u0432", ignoreCase = true) -> R.drawable.first_purchase
            else -> null
        }
        // Drawables are drawn untinted as images. With no match, a generic cart vector tinted with
        // the accent colour is used.
        if (iconRes != null) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(44.dp).clip(CircleShape),
            )
        } else {
            Icon(
                imageVector = Icons.Outlined.ShoppingCart,
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = AppColors.current.accent,
            )
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = operation.title,
                style = LocalTextStyles.current.body,
            )
            val datetime = operation.datetime
            // Month names follow the first locale of the current configuration; the pattern gives
            // the day, the full month name, then 24-hour time.
            val formatter = DateTimeFormatter.ofPattern(
                "d MMMM, HH:mm", LocalConfiguration.current.locales[0],
            )
            // The instant is shifted into the device's zone before formatting, so a time stamped
            // at +03:00 shows three hours earlier on a UTC device.
            val zone = ZoneId.systemDefault()
            // Null or blank input, and any string that OffsetDateTime.parse rejects (for example
            // one without an offset), give null. The Text below then shows an empty string, so the
            // line still takes up space.
            val label = if (datetime.isNullOrBlank()) null else {
                try {
                    OffsetDateTime.parse(datetime).atZoneSameInstant(zone).format(formatter)
                } catch (e: DateTimeParseException) {
                    null
                }
            }
            Text(
                text = label.orEmpty(),
                color = AppColors.current.textTertiary,
                style = LocalTextStyles.current.body,
            )
        }
        val amount = operation.amount
        // Status matching ignores case ("claimed" becomes CONFIRMED). Null and unknown values fall
        // back to PENDING.
        val normalizedStatus = when (operation.status?.uppercase()) {
            "SUCCESS", "COMPLETED", "CLAIMED", "CONFIRMED" -> "CONFIRMED"
            "CANCELLED", "REJECTED", "DECLINED", "FAILED" -> "DECLINED"
            else -> "PENDING"
        }
        val isPending = normalizedStatus == "PENDING"
        val isDeclined = normalizedStatus == "DECLINED"
        // Colour priority: declined is always negative. A non-negative amount is secondary when
        // pending and positive when confirmed. A negative amount that is not declined is negative,
        // so -50 confirmed is red.
        val color = when {
            isDeclined -> AppColors.current.negative
            amount.signum() >= 0 -> when {
                isPending -> AppColors.current.textSecondary
                else -> AppColors.current.positive
            }
            else -> AppColors.current.negative
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // Zero counts as non-negative and gets the plus prefix. The amount is formatted from
            // abs(), so the sign appears only once.
            val sign = if (amount.signum() >= 0) "+ " else "\u2212 "
            Text(
                text = sign + formatAmount(amount.abs()),
                color = color,
                style = LocalTextStyles.current.subtitle,
            )
            // Confirmed operations show no caption. statusText only ever receives PENDING or
            // DECLINED from here.
            if (isPending || isDeclined) {
                Text(
                    text = statusText(normalizedStatus),
                    color = color,
                    style = LocalTextStyles.current.captionSmall,
                )
            }
        }
    }
}

/**
 * Warning strip saying the data shown is cached, with a refresh action.
 */
@Composable
fun staleBanner(isLoading: Boolean, onRefresh: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.current.warningBackground, RoundedCornerShape(12.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Warning, contentDescription = null, modifier = Modifier.size(14.dp))
        Text(
            text = stringResource(R.string.cashback_stale),
            modifier = Modifier.weight(1f),
            style = LocalTextStyles.current.caption,
        )
        // Refresh is disabled while isLoading is true; stateScreen passes state.loading.
        TextButton(
            onClick = onRefresh, enabled = !isLoading,
        ) { ScreenContentLambda(26).invoke(this, currentComposer, 0) }
    }
}

/**
 * Card offer row: card image, title, subtitle, a hint and a status label, with an arrow or an
 * action button at the end.
 */
@Composable
fun cardRow(
    card: CashbackCard,
    cardApplications: CardApplicationLedger,
    now: Long,
    onRefresh: () -> Unit,
    onLogin: () -> Unit,
) {
    // The whole row sends taps to onRefresh. In operationsList this records the card as pending,
    // which opens the sheet.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .appClickable(onClick = onRefresh)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NetworkImage(
            card.imageUrl,
            Modifier
                .size(52.dp, 33.dp)
                .clip(RoundedCornerShape(6.dp))
                .border(1.dp, appColors().outline, RoundedCornerShape(6.dp)),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A null or blank title falls back to the generic "your card" string.
            Text(
                text = card.title?.takeIf { it.isNotBlank() } ?: stringResource(R.string.cashback_your_card),
                style = appTypography().title,
            )
            card.subtitle?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    color = appColors().textSecondary,
                    style = appTypography().body,
                )
            }
            // Hint by display status, in its declaration order.
            val hint = when (
                CardDisplayStatus.from(card, cardApplications.hasRecentApplication(card.offerId, now)).ordinal
            ) {
                // Display status 0 shows no hint. Statuses 1 and 2 share the activation-terms
                // hint, which appears only when activationTerms is set. Ordinals past 5 throw.
                0 -> null
                1, 2 -> card.activationTerms?.let { "\u0410\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u044f: " + it }
                3 -> "\u0411\u0430\u043d\u043a \u043f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u0442 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u044e"
                4 -> "\u041a\u0430\u0440\u0442\u0430 \u0437\u0430\u0441\u0447\u0438\u0442\u0430\u043d\u0430"
                5 -> "\u0411\u0430\u043d\u043a \u043d\u0435 \u0437\u0430\u0441\u0447\u0438\u0442\u0430\u043b \u0437\u0430\u044f\u0432\u043a\u0443"
                else -> throw NoWhenBranchMatchedException()
            }
            if (hint != null) {
                Text(
                    text = hint,
                    color = appColors().textSecondary,
                    style = appTypography().caption,
                )
            }
        }
        // The label is built from the same display status as the hint, computed again with the
        // same card, ledger and time.
        val label = StatusCardFactory.label(
            CardDisplayStatus.from(card, cardApplications.hasRecentApplication(card.offerId, now)),
        )
        // The colour follows card.cardStatus(), not the display status: ordinal 4 is positive, 5
        // is negative, and the rest are secondary.
        Text(
            text = label,
            modifier = Modifier.widthIn(max = 112.dp),
            color = when (card.cardStatus().ordinal) {
                4 -> appColors().positive
                5 -> appColors().negative
                else -> appColors().textSecondary
            },
            style = appTypography().body,
        )
        // Declined cards get a text button that calls onLogin in place of the arrow.
        // operationsList wires that callback to onHide.
        if (card.cardStatus() == CardStatus.DECLINED) {
            TextButton(onClick = onLogin) { ScreenContentLambda(19).invoke(this, currentComposer, 0) }
        } else {
            arrowIcon()
        }
    }
}

/**
 * List of card rows. Choosing a card opens a bottom sheet for it, and the pending choice is
 * reported to onSubmit and, on dismissal, to onWithdraw.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun operationsList(
    list: List<CashbackCard>,
    isLoading: Boolean,
    wallet: Wallet? = null,
    showChooseOther: Boolean = false,
    isGuest: Boolean,
    ledger: CardApplicationLedger = CardApplicationLedger(),
    now: Long = System.currentTimeMillis(),
    onChooseCard: () -> Unit,
    onAddCard: () -> Unit = {},
    onSignIn: () -> Unit = {},
    onHide: (CashbackCard) -> Unit,
    onReapplyAnswered: (CashbackCard, Int) -> Unit,
    onSubmit: (Int, Boolean) -> Unit = { _, _ -> },
    onWithdraw: (Int) -> Unit = {},
) {
    // Card picked for the sheet and whether it was picked while declined; survive recreation.
    val pendingId = rememberSaveable { mutableStateOf<Int?>(null) }
    val reopen = rememberSaveable { mutableStateOf(false) }
    // Cleared to null on every dismissal together with pendingId.
    val reapplyAnswer = rememberSaveable { mutableStateOf<Boolean?>(null) }

    // A local function, so the sheet and the effect below share one dismissal path: onWithdraw
    // receives the pending id, then both states are cleared.
    fun dismissSheet() = consumeAnswer(onWithdraw, pendingId, reapplyAnswer)

    // Matches the card whose id equals pendingId and whose declined state still equals the reopen
    // flag. If card 7 was picked while declined and later stops being declined, or leaves the
    // list, the result is null.
    val needResolve = list.find {
        val id = pendingId.value
        id != null && it.offerId == id && (it.cardStatus() == CardStatus.DECLINED) == reopen.value
    }
    // Keyed on the id and on whether a match exists. When an id is pending but no card matches,
    // this dismisses after composition, which calls onWithdraw once and clears the state.
    LaunchedEffect(pendingId.value, needResolve == null) {
        if (needResolve == null && pendingId.value != null) dismissSheet()
    }

    // Tapping a row only records the choice; the sheet and onSubmit follow from needResolve on the
    // next composition.
    list.forEach { c ->
        cardRow(
            card = c,
            cardApplications = ledger,
            now = now,
            onRefresh = {
                pendingId.value = c.offerId
                reopen.value = c.cardStatus() == CardStatus.DECLINED
            },
            onLogin = { onHide(c) },
        )
    }
    if (needResolve != null) {
        // onSubmit runs once per pair of offer id and reopen flag while the sheet is up, with
        // whether the ledger holds a recent application at now. Recomposing with the same keys
        // does not repeat it.
        LaunchedEffect(needResolve.offerId, reopen.value) {
            onSubmit(needResolve.offerId, ledger.hasRecentApplication(needResolve.offerId, now))
        }
        // Swipe-down and outside taps go through dismissSheet, so they report to onWithdraw the
        // same way.
        ModalBottomSheet(onDismissRequest = ::dismissSheet) {
            // Inside the sheet, tapping the row calls onChooseCard instead of re-selecting the
            // card.
            cardRow(
                card = needResolve,
                cardApplications = ledger,
                now = now,
                onRefresh = onChooseCard,
                onLogin = { onHide(needResolve) },
            )
        }
    }
}

// ============= Logic =============

fun consumeAnswer(callback: (Int) -> Unit, value: MutableState<Int?>, flag: MutableState<Boolean?>) {
    // The callback runs only when an id is pending. Both states are cleared anyway, so a second
    // call in a row does not call the callback again.
    value.value?.let { callback(it) }
    value.value = null
    flag.value = null
}

/**
 * True only when an account is present and not anonymous; a null account gives false.
 */
fun isLoaded(state: CashbackState): Boolean {
    val account = state.account
    return account != null && !account.isAnonymous
}

/**
 * Picks the failure to show for the given sections, or null if there is none.
 */
fun resolveFailure(state: CashbackState, vararg sections: CashbackSection): AuthState? {
    // Failures are collected in argument order. Sections with no load entry, or a load without a
    // failure, are skipped.
    val all = sections.mapNotNull { state.loads[it]?.failure }
    // NEEDS_AUTH beats any other failure: OFFLINE in the first section and NEEDS_AUTH in the
    // second gives NEEDS_AUTH. Otherwise the first failure wins. With no failures, OFFLINE is
    // returned only when loads is empty and state.error is set.
    return all.firstOrNull { it == AuthState.NEEDS_AUTH } ?: all.firstOrNull()
        ?: if (state.loads.isEmpty() && state.error != null) AuthState.OFFLINE else null
}

/**
 * The when has no else branch, so it compiles only while it covers every KnownApp value plus null.
 */
fun marketplaceIcon(app: KnownApp?): Int? = when (app) {
    KnownApp.OZON -> R.drawable.cashback_ozon
    KnownApp.WB -> R.drawable.cashback_wb
    KnownApp.YA_MARKET -> R.drawable.cashback_ya_market
    KnownApp.LAMODA -> R.drawable.cashback_lamoda
    null -> null
}

/**
 * Maps both the raw and the normalized status spellings to display strings; unknown values are
 * returned unchanged as their own text.
 */
@Composable
fun statusText(status: String): String = when (status) {
    "SUCCESS", "COMPLETED", "CLAIMED", "CONFIRMED" -> stringResource(R.string.cashback_status_done)
    "CANCELLED", "REJECTED", "DECLINED", "FAILED" -> stringResource(R.string.cashback_status_declined)
    "PENDING" -> stringResource(R.string.cashback_status_processing)
    "AVAILABLE" -> stringResource(R.string.cashback_status_available)
    else -> status
}
