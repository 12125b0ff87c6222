/*
 * Holds one immutable snapshot of the tasks screen: the cashback data, the selected task, the
 * claim's busy flag and outcome, any message to show, and the default browser role.
 */
package cashback.tasks.ui

import app.browser.DefaultBrowserStatus
import app.cashback.model.CashbackState
import app.cashback.model.PurchaseSetting
import app.cashback.model.RewardCapStatus
import app.cashback.routes.ErrorMessage
import java.math.BigDecimal

/**
 * The view model replaces it only through copy inside state.update, so each change swaps in a
 * whole new snapshot.
 */
internal data class TasksUiState(
    val data: CashbackState,
    val task: PurchaseSetting?,
    val busy: Boolean,
    val conflict: RewardCapStatus?,
    val claimedReward: BigDecimal?,
    val message: ErrorMessage?,
    val browserRole: DefaultBrowserStatus,
)
