/*
 * Renders one of five cashback screen fragments in Jetpack Compose, chosen by the integer kind
 * given at construction. The four untyped constructor values are cast to different types in each
 * branch, so the caller must pass values that match the kind. Kind 0 fits a centered line of text,
 * 1 draws the history section, 2 the balance and cards panel, 3 the whole overview or its error
 * screen, and any other value the withdrawal section. Taps are not handled here: each one is
 * forwarded as a CashbackEvent through the supplied callback, and the only state written locally
 * is the selected history tab.
 */
package app.cashback

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.cashback.history.EmptyHistoryContent
import app.cashback.history.HistoryEntries
import app.cashback.history.HistoryTab
import app.cashback.history.LoadMoreButtonContent
import app.cashback.model.AccountRequirements
import app.cashback.model.CashbackEvent
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.model.LoadError
import app.cashback.model.Wallet
import app.cashback.ui.ArrowIcon
import app.cashback.ui.CardList
import app.cashback.ui.CashbackCard
import app.cashback.ui.CashbackProgress
import app.cashback.ui.ErrorScreen
import app.cashback.ui.PrimaryButton
import app.cashback.ui.SectionErrors
import app.cashback.ui.isVerified
import app.cashback.ui.sectionError
import app.cashback2.CashbackOverview
import app.cashback2.CashbackUiState
import app.cashback2.MoreCardsButtonContent
import app.cashback2.VerifyPrompt
import app.cashback2.WithdrawButtonContent
import app.icons.AccountsIcon
import app.money.formatAmount
import app.progress.progressOf
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import app.ui.AppTheme
import app.ui.tappable
import cashback.withdraw.WithdrawForm
import cashback.withdraw.WithdrawUiState
import com.vffin.browsershell.R
import java.math.BigDecimal

/**
 * The meaning of state, balance, callback and model depends on kind. A mismatched pairing is only
 * detected by the casts at composition time, usually as a ClassCastException, not when the object
 * is built.
 */
class CashbackContent(
    val state: Any?,
    val balance: Any?,
    val callback: Any?,
    val model: Any?,
    val kind: Int,
) {
    @Composable
    operator fun invoke(scope: Any?) {
        when (kind) {
            0 -> {
                val baseStyle = state as TextStyle
                val textMeasurer = balance as TextMeasurer
                val text = callback as String
                val density = model as Density
                // Only maxWidth is taken from the enclosing box; the minimum width and the height
                // bounds keep their defaults, so the measurement is checked against the available
                // width alone.
                val constraints = Constraints(maxWidth = (scope as BoxWithConstraintsScope).constraints.maxWidth)
                // The first measurement uses the unchanged style. If it already fits, the loop
                // never runs and the base style is used as is.
                var layout = textMeasurer.measure(text, baseStyle, constraints = constraints)
                val style: TextStyle
                // Shrinking is skipped when the system font scale is above 1, so text the user has
                // enlarged is never reduced by this code.
                if (density.fontScale <= 1.0f) {
                    // Shrinks the font in 0.04sp steps from 16sp down to 15.04sp until the text fits
                    var size = 1600
                    var fitted = baseStyle
                    while (layout.hasVisualOverflow && size > 1504) {
                        size -= 4
                        // Because 1600 minus a multiple of 4 reaches 1504 exactly, this clamp only
                        // matters if the start value or the step changes.
                        if (size < 1504) {
                            size = 1504
                        }
                        // Converts back to sp, so 1596 becomes 15.96sp. The copy keeps every other
                        // attribute of the base style.
                        fitted = baseStyle.copy(fontSize = (size / 100.0f).sp)
                        // Each step is re-measured. The loop stops either when the text fits or at
                        // the floor, so text can still overflow at 15.04sp.
                        layout = textMeasurer.measure(text, fitted, constraints = constraints)
                    }
                    style = fitted
                } else {
                    style = baseStyle
                }
                Text(
                    text = text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = with(density) { layout.size.height.toDp() }),
                    color = LocalAppColors.current.textSecondary,
                    textAlign = TextAlign.Center,
                    style = style,
                )
            }
            1 -> {
                // Kind 1 expects the screen state, the event callback, the history entries to
                // list, and the tab selection held by the caller.
                val state = state as CashbackState
                val onEvent = balance as (CashbackEvent) -> Unit
                val entries = callback as Collection<*>
                val selectedTab = model as MutableState<HistoryTab>
                val section = CashbackSection.HISTORY
                // Reports errors for the history section only, offering retry and support actions.
                SectionErrors(
                    state,
                    setOf(section),
                    stringResource(R.string.cashback_history_subject),
                    { onEvent(CashbackEvent.Retry) },
                    { onEvent(CashbackEvent.OpenSupport) },
                )
                val isLoading = state.isLoading
                // The rest of the section is drawn when history items exist or the history section
                // has no error. An error with no items therefore leaves only the SectionErrors
                // output, while an error alongside existing items still shows them.
                if (!state.historyItems.isEmpty() || sectionError(state, section) == null) {
                    // The bar is shown above the tabs while loading, and the content below stays
                    // visible.
                    if (isLoading) {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // One pill is drawn per HistoryTab value, in declaration order. The row
                        // scrolls horizontally when the pills are wider than the screen.
                        for (tab in HistoryTab.entries) {
                            val title = stringResource(tab.titleRes)
                            // The local tab is set before the event is sent, so the highlight and
                            // the selected flag change on the next recomposition without waiting
                            // for the model. Padding is applied after tappable, so the touch area
                            // includes the padding.
                            Text(
                                text = title,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(LocalAppColors.current.secondaryBackground)
                                    .tappable(
                                        role = Role.Button,
                                        onClick = {
                                            selectedTab.value = tab
                                            onEvent(CashbackEvent.SelectHistoryTab(tab))
                                        },
                                    )
                                    .semantics { selected = selectedTab.value == tab }
                                    .padding(horizontal = 16.dp, vertical = 8.dp),
                                color = if (selectedTab.value == tab) {
                                    LocalAppColors.current.accent
                                } else {
                                    LocalAppColors.current.textSecondary
                                },
                                style = LocalTextStyles.current.tab,
                            )
                        }
                    }
                    val connected = state.accounts.connected
                    // Takes the first task whose type matches case-insensitively, or null if none
                    // matches. With null, the safe call yields null and the equals check below is
                    // false, so a missing bonus keeps the banner visible.
                    val authBonus = state.bonusTasks.firstOrNull { it.type.equals("AUTH_BONUS", ignoreCase = true) }
                    // The banner stays until every required account is linked and the auth bonus is completed
                    if (!(connected.containsAll(AccountRequirements.required) &&
                            authBonus?.status.equals("COMPLETED", ignoreCase = true))
                    ) {
                        // The whole banner is one button that sends OpenAccounts.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(24.dp))
                                .background(LocalAppColors.current.bannerBackground)
                                .tappable(role = Role.Button, onClick = { onEvent(CashbackEvent.OpenAccounts) })
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon is decorative and pinned to the top, so it stays beside the
                            // title when the body text wraps.
                            Icon(
                                AccountsIcon,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(24.dp)
                                    .align(Alignment.Top),
                                tint = LocalAppColors.current.bannerIcon,
                            )
                            // Weight 1 gives the text all the width left between the two icons.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                Text(
                                    text = stringResource(R.string.cashback_accounts_banner_title),
                                    style = LocalTextStyles.current.title,
                                )
                                Text(
                                    text = stringResource(R.string.cashback_accounts_banner_body),
                                    color = LocalAppColors.current.textSecondary,
                                    style = LocalTextStyles.current.bodySmall,
                                )
                            }
                            Icon(
                                painterResource(R.drawable.arrow_go_to),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = LocalAppColors.current.textSecondary,
                            )
                        }
                    }
                    // Shows the empty placeholder only when there is no error and no load in
                    // progress. This keeps it from appearing while the first page is still
                    // arriving. With no entries and an error, neither card is drawn.
                    if (!entries.isEmpty()) {
                        CashbackCard { HistoryEntries(entries) }
                    } else if (sectionError(state, CashbackSection.HISTORY) == null && !isLoading) {
                        CashbackCard(content = EmptyHistoryContent)
                    }
                    // The button is disabled while loading, so a second LoadMoreHistory is not
                    // sent during a load in progress.
                    if (state.hasMoreHistory) {
                        TextButton(
                            onClick = { onEvent(CashbackEvent.LoadMoreHistory) },
                            enabled = !isLoading,
                            content = LoadMoreButtonContent,
                        )
                    }
                }
            }
            2 -> cashbackPanel()
            3 -> {
                // Kind 3 expects the state, an optional load error, the event callback and the
                // overview UI state.
                val state = state as CashbackState
                val error = balance as LoadError?
                val onEvent = callback as (CashbackEvent) -> Unit
                val uiState = model as CashbackUiState
                // The full error screen replaces the overview only when no wallet has been loaded
                // and an error exists. Once a wallet is present, the overview is shown even if an
                // error is set.
                if (state.wallet == null && error != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        ErrorScreen(
                            error,
                            stringResource(R.string.cashback_subject),
                            state.isLoading,
                            { onEvent(CashbackEvent.Retry) },
                            { onEvent(CashbackEvent.OpenSupport) },
                        )
                        // The verification prompt appears under both layouts whenever isVerified
                        // is false.
                        if (!isVerified(state)) {
                            VerifyPrompt(onEvent)
                        }
                    }
                } else {
                    // Padding comes after verticalScroll, so it sits inside the scrolled content.
                    // The 8dp top and 16dp bottom are added on top of the 16dp horizontal padding.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp)
                            .padding(top = 8.dp, bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        CashbackOverview(uiState, onEvent)
                        if (!isVerified(state)) {
                            VerifyPrompt(onEvent)
                        }
                    }
                }
            }
            else -> {
                // The withdrawal branch expects the state, the event callback, an optional wallet
                // and the withdrawal form state.
                val state = state as CashbackState
                val onEvent = balance as (CashbackEvent) -> Unit
                val wallet = callback as Wallet?
                val withdrawState = model as WithdrawUiState
                val walletSection = CashbackSection.WALLET
                val cardsSection = CashbackSection.CARDS
                // Errors for the wallet and cards sections are reported together under one
                // subject.
                SectionErrors(
                    state,
                    setOf(walletSection, cardsSection),
                    stringResource(R.string.cashback_balance_subject),
                    { onEvent(CashbackEvent.Retry) },
                    { onEvent(CashbackEvent.OpenSupport) },
                )
                val cards = state.cards
                // The balance and withdrawal UI below are skipped whenever sectionError reports an
                // error for either of the two sections.
                if (sectionError(state, walletSection, cardsSection) == null) {
                    if (wallet != null) {
                        Text(text = stringResource(R.string.cashback_available, formatAmount(wallet.balance)))
                    }
                    // The branches are checked in order: the creation confirmation wins, then the
                    // missing-card prompt, then the form, and only then the explanatory text. For
                    // example, a wallet with cards that cannot withdraw because a withdrawal is
                    // pending falls through to the pending message.
                    if (withdrawState.created) {
                        Text(
                            text = stringResource(R.string.cashback_withdraw_created),
                            style = LocalTextStyles.current.bodyBold,
                        )
                        Text(text = stringResource(R.string.cashback_withdraw_terms))
                    } else if (!cards.hasCards()) {
                        Text(text = stringResource(R.string.cashback_withdraw_needs_card))
                        // Without available cards, only the needs-card message is shown and no
                        // button appears.
                        if (state.cardsAvailable) {
                            PrimaryButton(
                                stringResource(R.string.cashback_choose_card),
                                onClick = { onEvent(CashbackEvent.ChooseCard) },
                            )
                        }
                    } else if (wallet != null && wallet.canWithdraw(isVerified(state), cards)) {
                        // The form receives the withdrawable amount rather than the full balance,
                        // along with the current amount input.
                        WithdrawForm(wallet.availableForWithdrawal(), withdrawState.amountInput, onEvent)
                    } else {
                        Text(
                            text = stringResource(
                                if (wallet != null && wallet.withdrawalPending) {
                                    R.string.cashback_withdrawal_pending
                                } else {
                                    R.string.cashback_withdraw_unavailable
                                }
                            ),
                            style = LocalTextStyles.current.bodyBold,
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws the panel for kind 2. The balance column, issue-card banner, card list, withdraw
     * button, pending note and more-cards button are emitted one after another into the caller's
     * layout, not into a container of their own.
     */
    @Composable
    private fun cashbackPanel() {
        val state = state as CashbackState
        val wallet = balance as Wallet?
        val onEvent = callback as (CashbackEvent) -> Unit
        val uiState = model as CashbackUiState
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Shows the formatted balance, or a placeholder string when there is no wallet or it
            // has no balance.
            Text(
                text = wallet?.balance?.let { formatAmount(it) } ?: stringResource(R.string.cashback_no_balance),
                style = AppTheme.typography.headline,
            )
            if (wallet != null) {
                val pending = wallet.pending
                val accumulated = wallet.balance
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        text = stringResource(R.string.cashback_accumulated),
                        modifier = Modifier.weight(1f),
                        color = AppTheme.colors.textSecondary,
                        style = AppTheme.typography.caption,
                    )
                    // The suffix is removed only from the accumulated amount; the limit keeps it.
                    // If formatAmount does not end with exactly that suffix, the string is left
                    // unchanged.
                    Text(
                        text = stringResource(
                            R.string.cashback_progress,
                            formatAmount(accumulated).removeSuffix("\u00a0\u20bd"),
                            formatAmount(wallet.limit()),
                        ),
                        style = AppTheme.typography.caption,
                    )
                }
                // The bar is filled from the accumulated balance relative to the wallet limit,
                // both passed to progressOf.
                CashbackProgress(progressOf(accumulated, wallet.limit()), 0.0f)
                if (wallet.isLimitExhausted()) {
                    Text(
                        text = stringResource(R.string.cashback_limit_exhausted),
                        color = AppTheme.colors.textSecondary,
                    )
                }
                // signum ignores BigDecimal scale, so 0 and 0.00 are both treated as zero and hide
                // the line. Only a strictly positive pending amount is shown.
                if (pending.signum() > 0) {
                    Text(
                        text = stringResource(R.string.cashback_pending, formatAmount(pending)),
                        color = AppTheme.colors.textSecondary,
                    )
                }
            }
        }
        val cardsAvailable = state.cardsAvailable
        val cards = state.cards
        // && binds tighter than ||, so the banner needs available cards and then either an
        // exhausted limit or no cards. For example, available cards with a null wallet and no
        // cards shows it; cards unavailable never does.
        if (cardsAvailable && (wallet != null && wallet.isLimitExhausted() || !cards.hasCards())) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(AppTheme.colors.cardBackground)
                    .tappable(onClick = { onEvent(CashbackEvent.IssueCard) })
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(AppTheme.colors.secondaryBackground, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painterResource(R.drawable.card_solid),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = AppTheme.colors.accent,
                    )
                }
                // Copied to a local so the null check below can smart-cast it for formatting.
                val nextCardRate: BigDecimal? = wallet?.nextCardRate
                // The raising message needs an exhausted limit, a known current rate and a
                // strictly higher next-card rate. For example, current 1 and next 3 raises, while
                // equal rates fall back to the plain issue-card text.
                val text = if (wallet != null && wallet.isLimitExhausted()) {
                    val currentRate = wallet.currentRate
                    // A new card is only advertised as raising the rate when its rate is higher
                    val raises = if (currentRate != null) {
                        wallet.nextCardRate?.let { it > currentRate } == true
                    } else {
                        false
                    }
                    if (raises && nextCardRate != null) {
                        stringResource(R.string.cashback_next_card_raises, formatAmount(nextCardRate))
                    } else {
                        stringResource(R.string.cashback_issue_card)
                    }
                } else {
                    stringResource(R.string.cashback_issue_card)
                }
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    style = AppTheme.typography.body,
                )
                ArrowIcon()
            }
        }
        // Each callback maps one card action to exactly one CashbackEvent, and the card argument
        // is passed through unchanged.
        CardList(
            state.cardList(),
            state.cardsAvailable,
            state.wallet,
            isVerified(state),
            uiState.cardsExpanded,
            state.cardInfo,
            state.cardsUpdatedAt,
            { onEvent(CashbackEvent.AddCard) },
            { onEvent(CashbackEvent.RefreshCards) },
            { onEvent(CashbackEvent.ToggleCards) },
            { card -> onEvent(CashbackEvent.SelectCard(card)) },
            { card, name, isDefault -> onEvent(CashbackEvent.UpdateCard(card, name, isDefault)) },
            { card, value -> onEvent(CashbackEvent.ChangeCard(card, value)) },
            { card -> onEvent(CashbackEvent.RemoveCard(card)) },
        )
        // Uses the same canWithdraw check as the withdrawal branch, so the button and the form
        // agree on when withdrawing is allowed.
        if (wallet != null && wallet.canWithdraw(isVerified(state), cards)) {
            Button(
                onClick = { onEvent(CashbackEvent.Withdraw) },
                modifier = Modifier.fillMaxWidth(),
                content = WithdrawButtonContent,
            )
        }
        // This note is independent of the button above; both can appear if canWithdraw allows it
        // while a withdrawal is pending.
        if (wallet != null && wallet.withdrawalPending) {
            Text(
                text = stringResource(R.string.cashback_withdrawal_pending),
                color = AppTheme.colors.textSecondary,
            )
        }
        // The more-cards button needs both available cards and at least one card in cardList.
        if (state.cardsAvailable && !state.cardList().isEmpty()) {
            TextButton(
                onClick = { onEvent(CashbackEvent.ShowAllCards) },
                content = MoreCardsButtonContent,
            )
        }
    }
}
