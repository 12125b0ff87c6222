package app.cashback.history

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.cashback.model.CashbackOperation
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.ui.contentCard
import app.cashback.ui.emptyHistoryState
import app.cashback.ui.operationRow
import app.cashback.ui.resolveFailure
import app.cashback.ui.stateScreen
import app.ui.compose.ComposeLambdaDispatcher
import com.vffin.browsershell.R

/**
 * The kind-1 branch of app/cashback/CashbackContent (the history section), which cannot compile
 * as it stands: the section's load error with retry and sign-in, a progress bar while loading,
 * then the [operations] of the screen's filter, or the empty state once a load finished without
 * error, and the "show more" button while the backend has further pages. The branch's category tabs and
 * accounts banner are left out.
 */
@Composable
fun HistoryList(
    state: CashbackState,
    onEvent: (HistoryEvent) -> Unit,
    operations: List<CashbackOperation>,
) {
    stateScreen(
        state,
        setOf(CashbackSection.HISTORY),
        stringResource(R.string.cashback_history_subject),
        { onEvent(HistoryEvent.Refresh) },
        { onEvent(HistoryEvent.SignInClicked) },
    )
    val failed = resolveFailure(state, CashbackSection.HISTORY) != null
    // Cached operations stay visible after a failed load; only an error with nothing to show hides them.
    if (state.operations.isNotEmpty() || !failed) {
        if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (operations.isNotEmpty()) {
            contentCard { operations.forEach { operationRow(it) } }
        } else if (!failed && !state.loading) {
            contentCard { emptyHistoryState(Modifier.padding(vertical = 8.dp)) }
        }
        if (state.historyHasMore) TextButton(onClick = { onEvent(HistoryEvent.LoadMore) }, enabled = !state.loading) { ComposeLambdaDispatcher(2).invoke(this, currentComposer, 0) }
    }
}
