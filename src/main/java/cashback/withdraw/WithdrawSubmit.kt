package cashback.withdraw

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import app.cashback.routes.isUnauthorized
import app.cashback.routes.toCashbackError
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The kind-23 branch of app/browser/CoroutineTask (which stays out of the build: see README): sends
 * one withdrawal of [amount] to [fullName] and [phone] and reloads the balance after it.
 */
class WithdrawSubmit(
    private val viewModel: CatalogViewModel,
    private val amount: BigDecimal,
    private val fullName: String,
    private val phone: String,
    @Suppress("unused") private val completion: Continuation<*>?,
) : suspend (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: Any?) {
        val state = viewModel._state as MutableStateFlow<WithdrawUiState>
        try {
            // A load still running is joined first, so the check below sees the current wallet.
            viewModel.loadJob?.join()
            viewModel.settings.track(
                AnalyticsEvent(AnalyticsEvent2.WITHDRAW_REQUESTED, mapOf(AnalyticsKey.AMOUNT to amount.toDouble())),
            )
            if (viewModel.events.isClaimable(amount, fullName, phone, true)) {
                viewModel.settings.track(
                    AnalyticsEvent(AnalyticsEvent2.WITHDRAW_SUCCEEDED, mapOf(AnalyticsKey.AMOUNT to amount.toDouble())),
                )
                state.update { it.copy(busy = false, submitted = true) }
                viewModel.loadContent()
            } else {
                viewModel.settings.track(
                    AnalyticsEvent(AnalyticsEvent2.WITHDRAW_FAILED, mapOf(AnalyticsKey.REASON to "no_amount")),
                )
            }
        } catch (e: CancellationException) {
            state.update { it.copy(busy = false) }
            throw e
        } catch (e: Exception) {
            // Auth failures are reported as "needs_auth" and start a login; every other exception
            // is reported as "server".
            val reason = if (e.isUnauthorized()) "needs_auth" else "server"
            viewModel.settings.track(AnalyticsEvent(AnalyticsEvent2.WITHDRAW_FAILED, mapOf(AnalyticsKey.REASON to reason)))
            if (e.isUnauthorized()) viewModel.storage.showLoginError()
            state.update { it.copy(busy = false, message = e.toCashbackError()) }
        }
        // Normal completion also clears the in-progress flag, whether or not the withdraw
        // succeeded.
        state.update { it.copy(busy = false) }
    }
}
