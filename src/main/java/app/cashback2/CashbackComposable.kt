/*
 * Renders one of four cashback panels into a Compose column from a single CashbackState snapshot,
 * and reports user taps to the caller as TaskEvent values through callback. The panel is fixed at
 * construction by kind, and invoke dispatches to the matching ColumnScope extension. Each panel
 * only reads state and never changes it, so refreshing the panel means building it with a new
 * state.
 */
package app.cashback2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.model.KnownApp
import app.cashback.ui.accountRow
import app.cashback.ui.arrowIcon
import app.cashback.ui.emptyHistoryState
import app.cashback.ui.operationRow
import app.cashback.ui.resolveFailure
import app.cashback.ui.stateScreen
import app.modifier.pressFadeClickable
import app.theme.LocalAppColors as ColorTheme
import app.theme.LocalTextStyles as TextStyleFactory
import com.vffin.browsershell.R

/**
 * Because the class implements the composable ColumnScope function type, an instance can be passed
 * wherever column content is expected.
 */
internal class CashbackComposable(
    private val state: CashbackState,
    private val callback: (TaskEvent) -> Unit,
    private val kind: Int,
) : @Composable (ColumnScope) -> Unit {

    /**
     * Swaps the argument order and fixes kind at 0, so objects built this way always show the
     * history panel.
     */
    constructor(callback: (TaskEvent) -> Unit, state: CashbackState) : this(state, callback, 0)

    // kind selects which panel content is rendered into the column
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Only 0, 1 and 2 have their own panels; any other value, negative ones included, shows
        // the accounts list.
        when (kind) {
            0 -> scope.renderHistory()
            1 -> scope.renderTasks()
            2 -> scope.renderPage()
            else -> scope.renderAccounts()
        }
    }

    @Composable
    private fun ColumnScope.renderHistory() {
        // The full-width modifier makes the whole header row tappable, and a tap sends
        // HistoryPressed.
        val headerModifier =
            Modifier
                .fillMaxWidth(1f)
                .pressFadeClickable(onClick = { callback(HistoryPressed) })
        Row(
            modifier = headerModifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.cashback_history),
                modifier = Modifier.weight(1f),
            )
            arrowIcon()
        }
        if (state.operations.isEmpty()) {
            // An empty list counts as truly empty only when there is no error and nothing is
            // loading; otherwise the "not loaded" text covers both failures and loads still in
            // progress.
            if (state.error == null && !state.loading) {
                emptyHistoryState(Modifier.padding(vertical = 8.dp))
            } else {
                Text(
                    text = stringResource(R.string.cashback_history_not_loaded),
                    color = ColorTheme.current.textSecondary,
                )
            }
        }
        // At most the first three operations in list order are shown; with an empty list the loop
        // draws nothing beyond the message above.
        for (op in state.operations.take(3)) {
            operationRow(operation = op)
        }
    }

    @Composable
    private fun ColumnScope.renderTasks() {
        Text(text = stringResource(R.string.cashback_tasks), style = TextStyleFactory.current.textStyle15)
        if (state.tasks.isEmpty()) {
            Text(
                text = stringResource(
                    when {
                        // An error or a load in progress takes priority, so an empty list shows
                        // the "empty" text only when neither applies.
                        state.error != null || state.loading -> R.string.cashback_tasks_not_loaded
                        else -> R.string.cashback_tasks_empty
                    },
                ),
                color = ColorTheme.current.textSecondary,
            )
        }
        for (task in state.tasks) {
            // canClaim is worked out per task from all sites, and a tap sends only the task's
            // kind.
            rewardItem(
                offer = task,
                canClaim = state.allSitesSatisfy(task),
                onSelect = { callback(TaskClicked(task.kind)) },
            )
        }
    }

    @Composable
    private fun ColumnScope.renderPage() {
        val sections = setOf(CashbackSection.TASKS, CashbackSection.SITES)
        stateScreen(
            state = state,
            sections = sections,
            subject = stringResource(R.string.cashback_tasks_subject),
            onRefresh = { callback(Reload) },
            onLogin = { callback(SignInPressed) },
        )
        // The empty-tasks text depends only on loading and on resolveFailure returning null for
        // TASKS, so it shows whatever stateScreen drew above.
        if (!state.loading && resolveFailure(state, CashbackSection.TASKS) == null) {
            Text(
                text = stringResource(R.string.cashback_tasks_empty),
                color = ColorTheme.current.textSecondary,
            )
        }
    }

    @Composable
    private fun ColumnScope.renderAccounts() {
        val sites = state.sites
        Text(
            text = stringResource(R.string.cashback_accounts_hint),
            style = TextStyleFactory.current.textStyle25,
            color = ColorTheme.current.textSecondary,
        )
        Column {
            sites.forEachIndexed { index, site ->
                val known = KnownApp.fromTitle(site.title)
                // showDivider is true for every row except the last: with three sites, rows 0 and
                // 1 get a divider and row 2 does not.
                accountRow(
                    title = site.title,
                    status = known,
                    isConnected = site.isAuthorized,
                    isBlocked = false,
                    showDivider = index < sites.lastIndex,
                    onClick = { callback(LoginSite(known)) },
                )
            }
        }
    }
}
