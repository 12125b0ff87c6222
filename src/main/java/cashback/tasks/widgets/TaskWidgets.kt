package cashback.tasks.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.cashback.model.CashbackState
import app.cashback.model.KnownApp
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import cashback.tasks.ui.ClaimClicked
import cashback.tasks.ui.DefaultBrowserClicked
import cashback.tasks.ui.ShopClicked
import cashback.tasks.ui.TasksEvent
import com.vffin.browsershell.R
import money.formatAmount

/**
 * The task's sites for the auth-bonus card: each site with whether it is connected; a site not yet
 * connected opens its marketplace, where the user signs in.
 */
@Composable
fun AuthSites(data: CashbackState, onEvent: (TasksEvent) -> Unit) {
    data.sites.forEach { site ->
        val shop = KnownApp.fromTitle(site.title)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !site.isAuthorized && shop != null) { onEvent(ShopClicked(shop!!)) }
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = site.title,
                modifier = Modifier.weight(1f),
                color = LocalAppColors.current.textPrimary,
                style = LocalAppTypography.current.body,
            )
            Text(
                text = stringResource(if (site.isAuthorized) R.string.cashback_accounts_connected else R.string.cashback_accounts_connect),
                color = if (site.isAuthorized) LocalAppColors.current.success else LocalAppColors.current.accent,
                style = LocalAppTypography.current.caption,
            )
        }
    }
}

/**
 * The task list of the tasks screen: title, subtitle and reward of each task. A tap on the
 * default-browser task may request the browser role; a tap on any other task that is open claims
 * it (the view model sends a signed-out user to sign-in first).
 */
@Composable
fun TasksHeader(data: CashbackState, onEvent: (TasksEvent) -> Unit) {
    if (data.tasks.isEmpty()) {
        Text(
            text = stringResource(if (data.loading) R.string.cashback_tasks_not_loaded else R.string.cashback_tasks_empty),
            color = LocalAppColors.current.textSecondary,
            style = LocalAppTypography.current.body,
        )
    }
    data.tasks.forEach { task ->
        val done = task.status.equals("COMPLETED", ignoreCase = true) || task.isClaimed
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !done) {
                    onEvent(if (task.kind.equals("DEFAULT_BROWSER", ignoreCase = true)) DefaultBrowserClicked(task) else ClaimClicked(task))
                }
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = task.title, color = LocalAppColors.current.textPrimary, style = LocalAppTypography.current.title)
                if (task.subtitle.isNotEmpty()) {
                    Text(text = task.subtitle, color = LocalAppColors.current.textSecondary, style = LocalAppTypography.current.body)
                }
            }
            // A done task shows no reward badge.
            val reward = task.rewardRub
            if (!done && reward != null) {
                Text(
                    text = stringResource(R.string.cashback_reward, reward.formatAmount()),
                    color = LocalAppColors.current.accent,
                    style = LocalAppTypography.current.caption,
                )
            }
        }
    }
}
