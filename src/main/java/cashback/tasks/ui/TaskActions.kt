package cashback.tasks.ui

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.cashback.model.CashbackState
import app.cashback.model.PurchaseSetting
import app.cashback.model.RewardCapStatus
import com.vffin.browsershell.R

/** The action name a tasks-screen event is reported under (SheetAction.action). */
internal val TasksEvent.analyticsName: String
    get() = when (this) {
        BackClicked -> "back"
        CloseClicked -> "go_shopping"
        IssueCardClicked -> "choose_card"
        AuthClicked -> "sign_in"
        is ClaimClicked -> "claim"
        is DefaultBrowserClicked -> "request_default_browser"
        is ShopClicked -> "open_shop"
        else -> "other"
    }

/**
 * The task card's "waiting for the cap" case as the data shows it: the task is still open with a
 * reward, and the wallet has no lifetime cap left (the server marks the same case as awaitingCap).
 */
internal fun CashbackState.isFresh(task: PurchaseSetting): Boolean =
    !task.status.equals("COMPLETED", ignoreCase = true) && task.rewardRub != null &&
        wallet?.isRemainingCapExhausted() == true

/** The text a refused claim shows under its task. */
internal val RewardCapStatus.label: String
    @Composable get() = stringResource(
        when (this) {
            RewardCapStatus.ALREADY_CLAIMED -> R.string.tasks_conflict_already_claimed
            RewardCapStatus.CAP_REACHED -> R.string.tasks_conflict_cap_reached
            RewardCapStatus.ACCOUNT_USED -> R.string.tasks_conflict_account_used
            RewardCapStatus.PURCHASE_USED -> R.string.tasks_conflict_purchase_used
            RewardCapStatus.UNKNOWN -> R.string.tasks_conflict_unknown
        },
    )

/**
 * Runs the view model's role requests for the tasks route (as app/review/FlowTask kind 3 did):
 * each request opens the system's default-browser dialog through [launcher]. Without a RoleManager,
 * with the role unavailable, or when the dialog cannot start, the role state is checked again
 * instead, which also reloads the tasks.
 */
internal suspend fun TasksViewModel.handleRoleRequests(context: Context, launcher: ActivityResultLauncher<Intent>) {
    effectsFlow.collect { effect ->
        if (effect == DefaultBrowserRoleRequested) {
            val roleManager = context.getSystemService(RoleManager::class.java)
            if (roleManager == null || !roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER)) {
                onEvent(RoleCheckRequested)
            } else {
                runCatching { launcher.launch(roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER)) }
                    .onFailure { onEvent(RoleCheckRequested) }
            }
        }
    }
}
