package app.cashback2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackStatus
import app.cashback.routes.toText
import app.cashback.ui.arrowIcon
import app.cashback.ui.clickableLink
import app.cashback.ui.contentCard
import app.cashback.ui.formatAmount
import app.cashback.ui.isLoaded
import app.cashback.ui.stateScreen
import app.cashback3.PurchaseSyncService
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import com.vffin.browsershell.R

/**
 * The cashback hub's screen as [CashbackHome] shows it: the title with sign-in for guests, the
 * balance with its withdraw and issue-card buttons, the daily bonus panel
 * ([cashbackPanelContent]), the tasks, the marketplace accounts banner and the history preview ([CashbackComposable] kinds 1 and 0)
 * the support mail and the hub's message, then the claimed daily bonus's dialog and the first purchase's
 * congratulation (CashbackScreen.kt's reward and purchase dialogs). CashbackScreen.kt's own cards and dialogs
 * exist nowhere yet, so the hub is put together here from the panels that do.
 */
@Composable
fun CashbackScreen(state: CashbackUiState, onEvent: (TaskEvent) -> Unit) {
    val data = state.data
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.screenBackground)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.cashback_title), Modifier.weight(1f), style = LocalTextStyles.current.headline)
            if (!isLoaded(data)) clickableLink(stringResource(R.string.cashback_sign_in), onClick = { onEvent(SignInPressed) })
        }
        // The hub's message (a failed action, no mail app); a tap dismisses it.
        state.message?.let { message ->
            Text(message.toText(), Modifier.fillMaxWidth().clickable { onEvent(Dismiss) }, color = LocalAppColors.current.error)
        }
        stateScreen(data, setOf(CashbackSection.WALLET), stringResource(R.string.cashback_balance_subject), { onEvent(Reload) }, { onEvent(SignInPressed) })
        data.wallet?.let { wallet ->
            contentCard {
                Text(wallet.balance.formatRubles(), style = LocalTextStyles.current.headline)
                clickableLink(stringResource(R.string.cashback_withdraw_title), Modifier.fillMaxWidth(), onClick = { onEvent(WithdrawPressed) })
                clickableLink(stringResource(R.string.cashback_issue_card), Modifier.fillMaxWidth(), onClick = { onEvent(IssueCardPressed) })
            }
        }
        contentCard(content = cashbackPanelContent(data, state, onEvent))
        contentCard { CashbackComposable(data, onEvent, 1).invoke(this) }
        // The accounts banner over the history (CashbackContent's): it leads to the marketplace accounts until
        // every shop the auth bonus needs is connected and that bonus is completed.
        val authBonus = data.tasks.firstOrNull { it.kind.equals("AUTH_BONUS", ignoreCase = true) }
        if (!(data.marketplaceConnections.connected.containsAll(PurchaseSyncService.TASK_SHOPS) && authBonus?.status.equals("COMPLETED", ignoreCase = true))) {
            Row(
                Modifier.fillMaxWidth().background(LocalAppColors.current.bannerBackground, RoundedCornerShape(24.dp)).clickable { onEvent(OpenAccounts) }.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(stringResource(R.string.cashback_accounts_banner_title), style = LocalTextStyles.current.title)
                    Text(stringResource(R.string.cashback_accounts_banner_body), color = LocalAppColors.current.textSecondary, style = LocalTextStyles.current.bodySmall)
                }
                arrowIcon()
            }
        }
        contentCard { CashbackComposable(onEvent, data).invoke(this) }
        clickableLink(stringResource(R.string.cashback_support), Modifier.fillMaxWidth(), onClick = { onEvent(MailAppOpen) })
    }
    // The claimed daily bonus; closing the dialog sends CloseSheet.
    state.bonusSuccessAmount?.let { amount ->
        AlertDialog(
            onDismissRequest = { onEvent(CloseSheet) },
            confirmButton = { TextButton(onClick = { onEvent(CloseSheet) }) { Text(stringResource(R.string.tasks_reward_ok)) } },
            title = { Text(stringResource(R.string.tasks_reward_title, formatAmount(amount))) },
        )
    }
    // The first purchase's congratulation, titled as ComposeLambda kind 6 does: credited (with its amount),
    // or waiting for the accrual limit, which a card raises. Closing sends Cancel, the card button IssueFromFirst.
    state.firstBonusWindow?.let { status ->
        AlertDialog(
            onDismissRequest = { onEvent(Cancel) },
            confirmButton = { TextButton(onClick = { onEvent(Cancel) }) { Text(stringResource(R.string.ok)) } },
            dismissButton = { TextButton(onClick = { onEvent(IssueFromFirst) }) { Text(stringResource(R.string.cashback_issue_card)) } },
            title = { Text(if (status == CashbackStatus.CREDITED) "Бонус на балансе!" else "Задание выполнено!") },
            text = {
                if (status == CashbackStatus.CREDITED) state.firstBonusAmount?.let { Text(stringResource(R.string.cashback_reward, formatAmount(it))) }
                else Text(stringResource(R.string.cashback_cap_issue_card))
            },
        )
    }
}
