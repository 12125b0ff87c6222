package app.cashback2

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.cashback.model.BonusBoard
import app.cashback.ui.formatAmount
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import com.vffin.browsershell.R

/**
 * The daily-bonus panel once today's bonus is claimed: today's amount, and that the next one
 * comes after midnight. [accountId] is the signed-in account the claim belongs to.
 */
@Composable
fun BonusClaimedSummary(accountId: Int?, board: BonusBoard?) {
    board?.days?.firstOrNull { it.isCurrent }?.let { today ->
        Text(stringResource(R.string.cashback_bonus_claimed, formatAmount(today.amount)), style = LocalTextStyles.current.body)
    }
    Text(
        stringResource(R.string.cashback_bonus_after_midnight),
        color = LocalAppColors.current.secondaryText,
        style = LocalTextStyles.current.caption,
    )
}
