/*
 * Effects that fire a full celebration through the EventBus after a 300 ms delay. The first fires
 * when the first bonus window is CREDITED, and the second when a task reward has been claimed.
 */
package app.cashback2

import androidx.compose.runtime.State
import app.celebration.EventBus
import app.celebration.RefreshMode
import app.cashback.model.CashbackStatus
import cashback.tasks.ui.TasksUiState
import kotlinx.coroutines.delay

suspend fun refreshCashbackEffect(eventBus: EventBus, uiState: State<CashbackUiState>) {
    // The value is read once, on entry, so later state changes do not trigger a celebration.
    val credited = uiState.value.firstBonusWindow == CashbackStatus.CREDITED
    if (credited) {
        delay(300)
        eventBus.celebrate(RefreshMode.FULL, null)
    }
}

internal suspend fun refreshTasksEffect(eventBus: EventBus, tasksState: State<TasksUiState>) {
    val reward = tasksState.value.claimedReward
    if (reward != null) {
        delay(300)
        eventBus.celebrate(RefreshMode.FULL, null)
    }
}
