/*
 * Builds the daily bonus section of a cashback panel as a composable lambda that runs inside a
 * Column. It reads the bonus calendar and account from CashbackState, and transient flags from
 * CashbackUiState. It draws a title row, a horizontally scrolling row of day cards, one status
 * area chosen by priority, a busy indicator and an optional notice. User actions leave only
 * through the callbacks function, wrapped in OnClaimDailyClicked or GuestSignInAction.
 */
package app.cashback2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.vffin.browsershell.R
import app.cashback.actions.OnClaimDailyClicked
import app.cashback.model.CashbackState
import app.cashback.history.GuestSignInAction
import app.cashback.ui.clickableLink
import app.cashback.ui.isLoaded
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import app.cashback.ui.formatAmount

/**
 * Returns a lambda instead of composing directly, so the caller chooses the ColumnScope it runs
 * in; nothing is composed until the lambda is invoked.
 */
internal fun cashbackPanelContent(
    state: CashbackState,
    uiState: CashbackUiState,
    callbacks: (TaskEvent) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so contentDescription is null and accessibility services skip
        // it.
        Image(
            painter = painterResource(R.drawable.cashback_daily),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Text(
            stringResource(R.string.cashback_daily_bonus),
            style = LocalTextStyles.current.title,
        )
    }
    val board = state.bonus
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // When bonus or its days are null, the scrolling row is still composed but stays empty.
        board?.days?.forEach { day ->
            val claimed = day.status == "CLAIMED"
            val date = Modifier.widthIn(min = 56.dp).heightIn(min = 60.dp)
            Column(
                date
                    .background(
                        if (claimed) LocalAppColors.current.mutedSurface else LocalAppColors.current.surface,
                        RoundedCornerShape(12.dp),
                    )
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val newLine = formatAmount(day.amount)
                Text(newLine, style = LocalTextStyles.current.title)
                // The today label wins even if the current day is already claimed. Other unclaimed
                // days show their number, and claimed ones show the claimed label; for example,
                // unclaimed non-current day 3 gets the day-number string with 3.
                val label = if (day.isCurrent) {
                    stringResource(R.string.cashback_bonus_today)
                } else if (claimed.not()) {
                    stringResource(R.string.cashback_day_number, day.number)
                } else {
                    stringResource(R.string.cashback_day_claimed)
                }
                Text(
                    label,
                    color = LocalAppColors.current.secondaryText,
                    style = LocalTextStyles.current.caption,
                )
            }
        }
    }
    val data = state.account
    if (isLoaded(state)) {
        // Branches are tested in order: an updating calendar first, then a claimable bonus not yet
        // claimed per uiState, then a claimed current day, and otherwise unavailable.
        if (uiState.bonusCalendarUpdating) {
            val note = stringResource(R.string.cashback_bonus_after_midnight)
            Text(note, style = LocalTextStyles.current.body)
        } else if (board?.canClaim == true && uiState.bonusClaimedToday.not()) {
            // If no day is marked current, the link falls back to claim text without an amount.
            val today = board.days.firstOrNull { it.isCurrent }
            val line = if (today != null) {
                stringResource(R.string.cashback_bonus_claim_amount, formatAmount(today.amount))
            } else {
                stringResource(R.string.cashback_bonus_claim)
            }
            // Keyed on both uiState and callbacks, so the action is rebuilt whenever either
            // changes and never holds an outdated pair.
            val action = remember(uiState, callbacks) {
                OnClaimDailyClicked(2, uiState, callbacks)
            }
            clickableLink(line, Modifier.fillMaxWidth(), onClick = action)
        } else if (
            uiState.bonusClaimedToday ||
            board?.days?.any { it.isCurrent && it.status == "CLAIMED" } == true
        ) {
            // Either the uiState flag or a CLAIMED current day in the calendar is enough, so the
            // summary shows even when only one of them reflects the claim.
            BonusClaimedSummary(data?.id, board)
        } else {
            Text(
                stringResource(R.string.cashback_bonus_unavailable),
                color = LocalAppColors.current.secondaryText,
            )
        }
    } else {
        // Used whenever isLoaded reports false, offering a sign-in link in place of claim status.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val line2 = stringResource(R.string.cashback_bonus_guest)
            Text(
                line2,
                color = LocalAppColors.current.secondaryText,
                style = LocalTextStyles.current.body,
            )
            val line22 = stringResource(R.string.cashback_sign_in)
            // Keyed only on callbacks, because this action is built without uiState.
            val action22 = remember(callbacks) {
                GuestSignInAction(callbacks, 13)
            }
            clickableLink(line22, Modifier.fillMaxWidth(), onClick = action22)
        }
    }
    if (uiState.bonusBusy) {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }
    uiState.bonusNotice?.let {
        Text(
            it,
            color = LocalAppColors.current.secondaryText,
            style = LocalTextStyles.current.body,
        )
    }
}
