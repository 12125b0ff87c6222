package app.cashback.actions

import app.cashback2.CashbackUiState
import app.cashback2.StatusTap
import app.cashback2.TaskEvent

/**
 * The daily-bonus panel's claim button (the hub's click action of kind 2): asks the hub to claim
 * today's bonus. [uiState] is the state the button was shown for.
 */
class OnClaimDailyClicked(
    val kind: Int,
    val uiState: CashbackUiState,
    private val callbacks: (TaskEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = callbacks(StatusTap)
}
