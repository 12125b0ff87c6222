/*
 * HistoryRoute collects the view model's UI state and hands it, with the view model's event
 * handler, to HistoryScreen. The screen keeps a category filter in saveable local state, filters
 * the operations by it, and shows them in a list under a top bar whose back action sends
 * HistoryEvent.Back.
 */
package app.cashback.history

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.cashback.ui.topBarWithBack
import com.vffin.browsershell.R

/** Экран истории операций. */
@Composable
fun HistoryScreen(uiState: HistoryUiState, onEvent: (HistoryEvent) -> Unit) {
    val data = uiState.data
    // Filter lives in the composable, not in uiState, and is restored after state saving.
    val filter = rememberSaveable { mutableStateOf(HistoryFilter()) }
    val current = filter.value
    // Без выбранной категории показываются все операции
    val filteredOperations = data.operations.filter {
        // Matching uses equality, so selecting category X hides operations whose category is null.
        current.category == null || it.category == current.category
    }
    // HistoryList gets the unfiltered data as state plus the filtered operations separately.
    topBarWithBack(
        title = stringResource(R.string.cashback_history),
        onBack = remember(onEvent) {
            { onEvent(HistoryEvent.Back) }
        },
        content = {
            HistoryList(
                state = data,
                onEvent = onEvent,
                operations = filteredOperations
            )
        }
    )
}

/** Точка входа экрана истории кэшбэков. */
@Composable
fun HistoryRoute(viewModel: HistoryViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Remembering the method reference keeps onEvent stable, so the back callback's
    // remember(onEvent) is not recreated on recomposition.
    val onEvent = remember(viewModel) { viewModel::onEvent }

    HistoryScreen(uiState = state, onEvent = onEvent)
}
