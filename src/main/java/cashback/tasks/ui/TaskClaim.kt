package cashback.tasks.ui

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import app.cashback.model.PurchaseSetting
import app.cashback.routes.isUnauthorized
import app.cashback.routes.toCashbackError
import app.network.ApiException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.update
import rewards.ClaimRejected
import rewards.ClaimSkipped
import rewards.Claimed

/**
 * The kind-6 branch of app/coroutines/SuspendWorker (which stays out of the build: see README):
 * claims [task]'s reward for the tasks screen; [initialState] is the screen state at the tap.
 */
internal class TaskClaim(
    private val viewModel: TasksViewModel,
    private val task: PurchaseSetting,
    private val initialState: TasksUiState,
    @Suppress("unused") private val completion: Continuation<*>?,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
        try {
            try {
                // A load of the tasks still running is cancelled and joined first, so it cannot
                // overwrite the state after the claim.
                viewModel.roleJob?.cancelAndJoin()
                val outcome = viewModel.shopRepository.claimReward(task)
                if (outcome is Claimed) {
                    // The kind comparison ignores case, so both "auth_bonus" and "AUTH_BONUS" take
                    // this path.
                    if (task.kind.equals("AUTH_BONUS", ignoreCase = true)) {
                        val bonus = outcome.serverReward
                        if (bonus != null) {
                            val connectedCount = initialState.data.marketplaceConnections.connected.size
                            viewModel.analytics.track(
                                AnalyticsEvent(
                                    AnalyticsEvent2.AUTH_BONUS_CLAIMED,
                                    mapOf(AnalyticsKey.AMOUNT to bonus.toDouble(), AnalyticsKey.CONNECTED_COUNT to connectedCount),
                                ),
                            )
                        }
                    }
                    val params = linkedMapOf<AnalyticsKey, Any>(AnalyticsKey.KIND to task.kind.lowercase(Locale.ROOT))
                    val amount = outcome.reward
                    if (amount != null) params[AnalyticsKey.AMOUNT] = amount.toDouble()
                    viewModel.analytics.track(AnalyticsEvent(AnalyticsEvent2.TASK_COMPLETED, params))
                    if (amount != null) {
                        viewModel.analytics.track(
                            AnalyticsEvent(
                                AnalyticsEvent2.CONGRATS_SHOWN,
                                mapOf(AnalyticsKey.TRIGGER to "task", AnalyticsKey.AMOUNT to amount.toDouble()),
                            ),
                        )
                    }
                    viewModel.state.update { it.copy(claimedReward = amount) }
                } else if (outcome is ClaimRejected) {
                    if (task.kind.equals("AUTH_BONUS", ignoreCase = true)) {
                        val reason = if (outcome.status == app.cashback.model.RewardCapStatus.CAP_REACHED) "cap_reached" else "conflict"
                        viewModel.analytics.track(
                            AnalyticsEvent(AnalyticsEvent2.AUTH_BONUS_CLAIM_FAILED, mapOf(AnalyticsKey.REASON to reason)),
                        )
                    }
                    viewModel.state.update { it.copy(conflict = outcome.status) }
                } else if (outcome != ClaimSkipped) {
                    throw NoWhenBranchMatchedException()
                }
                viewModel.loadTasks()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (task.kind.equals("AUTH_BONUS", ignoreCase = true)) {
                    var reason = "timeout"
                    if (e is ApiException) {
                        val statusCode = e.statusCode
                        // Status codes map to reasons: 401 needs_auth, 403 forbidden, 408 timeout,
                        // 422 invalid_input, 429 rate_limited, 500 to 599 server, anything else
                        // client; for example 404 becomes "client" and 503 becomes "server".
                        reason = if (statusCode == 401) "needs_auth"
                            else if (statusCode == 403) "forbidden"
                            else if (statusCode == 408) "timeout"
                            else if (statusCode == 422) "invalid_input"
                            else if (statusCode == 429) "rate_limited"
                            else if (500 <= statusCode && statusCode < 600) "server"
                            else "client"
                    } else if (e !is SocketTimeoutException) {
                        reason = if (e is IOException) "offline" else "other"
                    }
                    viewModel.analytics.track(
                        AnalyticsEvent(AnalyticsEvent2.AUTH_BONUS_CLAIM_FAILED, mapOf(AnalyticsKey.REASON to reason)),
                    )
                }
                if (e.isUnauthorized()) {
                    viewModel.navigator.showLoginError()
                }
                viewModel.state.update { it.copy(message = e.toCashbackError()) }
            }
        } catch (e: Throwable) {
            // The busy flag is also cleared when cancellation or an unexpected throwable escapes,
            // and the throwable is then rethrown.
            viewModel.state.update { it.copy(busy = false) }
            throw e
        }
        // Reached after success or a handled error, so the same reset is applied on every normal
        // exit.
        viewModel.state.update { it.copy(busy = false) }
    }
}
