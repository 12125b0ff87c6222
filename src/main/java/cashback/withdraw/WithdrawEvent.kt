package cashback.withdraw

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import androidx.lifecycle.viewModelScope
import app.navigation.Navigator
import java.math.BigDecimal
import jd.isValidMfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The withdraw screen's view model under the name the screen and the dispatchers use. */
typealias WithdrawViewModel = CatalogViewModel

/** What the withdraw screen reports to [onEvent]. */
sealed interface WithdrawEvent {
    data object Back : WithdrawEvent

    /** An amount chip was tapped. */
    data class Select(val amount: BigDecimal) : WithdrawEvent

    /** [amount] is null when the wallet offers no amount. */
    data class Submit(val amount: BigDecimal?, val fullName: String, val phone: String) : WithdrawEvent

    data object DismissMessage : WithdrawEvent
}

/**
 * The withdraw screen's events, after ActionDispatcher's kind-24 branch (which stays out of the
 * build: see README): a submit with an allowed amount and a valid name and phone starts
 * [WithdrawSubmit]; while one runs, further submits are ignored.
 */
@Suppress("UNCHECKED_CAST")
fun CatalogViewModel.onEvent(event: WithdrawEvent) {
    val state = _state as MutableStateFlow<WithdrawUiState>
    when (event) {
        WithdrawEvent.Back -> {
            // Precedence runs succeeded, then error, then idle.
            val label = if (state.value.submitted) "succeeded" else if (state.value.message != null) "error" else "idle"
            settings.track(AnalyticsEvent(AnalyticsEvent2.WITHDRAW_CLOSED, mapOf(AnalyticsKey.STATE to label)))
            (storage.primary as Navigator).goBack()
        }
        is WithdrawEvent.Select -> {
            // The amount as a number of withdrawal steps: 150 with step 50 is 3 steps.
            val step = state.value.data.wallet?.withdrawalStep?.takeIf { it.signum() > 0 }
            val params = linkedMapOf<AnalyticsKey, Any>(AnalyticsKey.AMOUNT to event.amount.toDouble())
            if (step != null) params[AnalyticsKey.STEPS_COUNT] = event.amount.divideToIntegralValue(step).toInt()
            settings.track(AnalyticsEvent(AnalyticsEvent2.WITHDRAW_AMOUNT_CHANGED, params))
        }
        is WithdrawEvent.Submit -> {
            if (state.value.busy) return
            val amount = event.amount
            val options = state.value.data.wallet?.withdrawalOptions().orEmpty()
            if (amount == null || options.none { it.compareTo(amount) == 0 }) {
                settings.track(AnalyticsEvent(AnalyticsEvent2.WITHDRAW_VALIDATION_FAILED, mapOf(AnalyticsKey.FIELD to "amount")))
            } else if (!event.fullName.isValidMfo(event.phone)) {
                val name = event.fullName.trim()
                // A name of several words counts as valid, so the error is in the phone.
                val field = if (name.length in 2..255 && "\\s+".toRegex().split(name).size >= 2) "phone" else "name"
                settings.track(AnalyticsEvent(AnalyticsEvent2.WITHDRAW_VALIDATION_FAILED, mapOf(AnalyticsKey.FIELD to field)))
            } else {
                // busy is set before the launch so a second tap is caught by the guard above.
                state.update { it.copy(busy = true, submitted = false) }
                viewModelScope.launch(block = WithdrawSubmit(this, amount, event.fullName, event.phone, null))
            }
        }
        WithdrawEvent.DismissMessage -> state.update { it.copy(message = null) }
    }
}
