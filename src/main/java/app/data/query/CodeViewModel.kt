/*
 * Runs the email code confirmation screen. It holds a CodeUiState in a MutableStateFlow, shown
 * read-only through uiStateFlow, and onEvent turns user events into coroutines on viewModelScope.
 * verify confirms the entered code, reports analytics and pops to start on success. resendCode
 * asks for a new code. Both map failures through AuthFailureMapper, keep any retry time under the
 * "retryAt" key of the SavedStateHandle, and clear busy in finally. init collects the repository's
 * pendingEmail flow through StateTask for the ViewModel's lifetime.
 */
package app.data.query

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.EventController
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.navigation.Navigator
import app.repo.RepositoryHolder
import app.repo.RepositoryView
import app.tasks.StateTask
import auth.AuthErrors
import auth.AuthFailureMapper
import auth.Failure
import auth.RateLimited
import auth.ResendCooldown
import billing.GuestPurchaseTransfer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CodeViewModel(
    val savedStateHandle: SavedStateHandle,
    repositoryHolder: RepositoryHolder,
    val codeRepository: RepositoryView,
    val preferences: GuestPurchaseTransfer,
    val tokenSource: RepositoryView,
    val clock: Navigator,
    val navigator: ScrollerPosition,
    val logger: DecorViewHelper,
) : ViewModel() {
    /**
     * Counts failed verifications for this instance. It is only incremented here and is not saved
     * in savedStateHandle, so after process recreation the count starts again from zero.
     */
    var attempts: Int = 0

    /**
     * resendAt is restored from the saved "retryAt" value and falls back to 0L when nothing was
     * saved. email starts empty and length starts at 4.
     */
    val uiState: MutableStateFlow<CodeUiState> = MutableStateFlow(
        CodeUiState(
            email = "",
            length = 4,
            resendAt = savedStateHandle.get<Long>("retryAt") ?: 0L,
            resent = false,
            busy = false,
            error = null,
        )
    )
    val uiStateFlow: StateFlow<CodeUiState> = uiState.asStateFlow()

    init {
        val sessions = repositoryHolder.repository.pendingEmail
        // launchIn ties the collection to viewModelScope, so it stops when the ViewModel is
        // cleared.
        sessions.onEach(StateTask(this, 3)).launchIn(viewModelScope)
    }

    fun onEvent(event: CodeEvent) {
        when (event) {
            is CodeEntered -> {
                // busy is set before launching, so a repeat submit while a request is pending does
                // nothing.
                if (!uiState.value.busy) {
                    uiState.update { it.copy(busy = true, error = null) }
                    viewModelScope.launch { verify(event.code) }
                }
            }
            ResendClicked -> {
                // The resend uses the same busy guard as code entry, so a resend and a verify
                // never start together.
                if (!uiState.value.busy) {
                    uiState.update { it.copy(busy = true) }
                    viewModelScope.launch { resendCode() }
                }
            }
            BackClicked -> clock.goBack()
        }
    }

    suspend fun verify(code: String) {
        try {
            val repository = codeRepository.repository
            // The user is read before confirmEmail replaces it. An anonymous previous account
            // gives WAS_ANONYMOUS true, and a null or non-anonymous one gives false.
            val previousAccount = repository.user.value
            // The email passed here is whatever the state holds at call time, together with the
            // entered code and the purchase transfer object.
            val account = repository.confirmEmail(uiState.value.email, code, preferences)
            (logger.target as EventController).setUser(account.id, account.isAnonymous)
            navigator.track(AnalyticsEvent(AnalyticsEventType.EMAIL_CODE_CONFIRMED, emptyMap()))
            navigator.track(AnalyticsEvent(AnalyticsEventType.SIGN_IN_SUCCEEDED, mapOf(AnalyticsKey.METHOD to "email")))
            navigator.track(
                AnalyticsEvent(
                    AnalyticsEventType.ACCOUNT_ACTIVATED,
                    mapOf(
                        AnalyticsKey.METHOD to "email",
                        AnalyticsKey.WAS_ANONYMOUS to (previousAccount != null && previousAccount.isAnonymous),
                    ),
                )
            )
            val promoBonus = account.promoBonus
            if (promoBonus != null) {
                // The promo amount is reported as a Double, for example 50 becomes 50.0. The event
                // is skipped when promoBonus is null.
                navigator.track(AnalyticsEvent(AnalyticsEventType.PROMO_CODE_REDEEMED, mapOf(AnalyticsKey.AMOUNT to promoBonus.toDouble())))
            }
            // Signed in: the sign-in screens leave the stack.
            clock.popToStart()
        } catch (e: CancellationException) {
            // Rethrowing keeps a cancelled coroutine from being counted, tracked or shown as an
            // error. The finally block still runs.
            throw e
        } catch (e: Exception) {
            val reason = AuthFailureMapper.fromException(e, true, System.currentTimeMillis())
            // attempts is incremented before tracking, so the first failure reports ATTEMPT 1 and
            // the second reports 2.
            attempts++
            val key = AuthErrors.reasonKey(reason)
            navigator.track(AnalyticsEvent(AnalyticsEventType.EMAIL_CODE_CONFIRM_FAILED, mapOf(AnalyticsKey.REASON to key)))
            navigator.track(
                AnalyticsEvent(
                    AnalyticsEventType.SIGN_IN_FAILED,
                    mapOf(AnalyticsKey.METHOD to "email", AnalyticsKey.REASON to key, AnalyticsKey.ATTEMPT to attempts),
                )
            )
            // Only a RateLimited reason yields a retry time here. A ResendCooldown is not checked
            // in verify.
            val retryAt = (reason as? RateLimited)?.retryAt
            if (retryAt != null) {
                savedStateHandle["retryAt"] = retryAt
            }
            // With no retry time, resendAt keeps its earlier value while error is replaced by the
            // new failure.
            uiState.update { it.copy(resendAt = retryAt ?: it.resendAt, error = Failure(reason)) }
        } finally {
            // Cleared on every path, including cancellation.
            uiState.update { it.copy(busy = false) }
        }
    }

    suspend fun resendCode() {
        try {
            val pending = codeRepository.repository.signInWithEmail(uiState.value.email, null)
            // On success the new request time is saved whether or not one was stored before, so a
            // restored screen shows the latest cooldown.
            savedStateHandle["retryAt"] = pending.newCodeCanBeRequestedAt
            navigator.send(AnalyticsEvent(AnalyticsEventType.EMAIL_CODE_RESENT, emptyMap()))
            uiState.update { it.copy(resent = true, error = null, resendAt = pending.newCodeCanBeRequestedAt) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val reason = AuthFailureMapper.fromException(e, false, System.currentTimeMillis())
            navigator.send(AnalyticsEvent(AnalyticsEventType.EMAIL_CODE_REQUEST_FAILED, mapOf(AnalyticsKey.REASON to AuthErrors.reasonKey(reason), AnalyticsKey.IS_RESEND to true)))
            // Only a RateLimited or cooldown reason carries retryAt; it is also kept in the saved state.
            val retryAt = (reason as? RateLimited)?.retryAt ?: (reason as? ResendCooldown)?.retryAt
            if (retryAt != null) {
                savedStateHandle["retryAt"] = retryAt
            }
            // For example, a ResendCooldown with retryAt 5000 sets resendAt to 5000, while any
            // other failure leaves resendAt unchanged and only sets error. resent is left as it
            // was.
            uiState.update { it.copy(resendAt = retryAt ?: it.resendAt, error = Failure(reason)) }
        } finally {
            // Runs after success, failure or cancellation, so the busy guard in onEvent can accept
            // the next request.
            uiState.update { it.copy(busy = false) }
        }
    }
}
