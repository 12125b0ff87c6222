/*
 * Drives the email step of sign-in: it holds one EmailUiState flow, turns each EmailEvent into
 * state changes, navigation or analytics, and requests a sign-in code for the entered email. A
 * pending verification from the session pre-fills the field and lets the user go straight to code
 * entry without a new request. Promo codes are checked in a coroutine, and a counter plus a check
 * of the current field discards results that arrive after the user edited or closed the promo
 * section. Links that open outside the app are sent once through a buffered channel.
 */
package app.auth.email

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import app.api.UserApi
import app.core.ScrollerPosition
import app.network.ApiException
import app.network.ApiFailure
import app.prefs.Prefs
import app.repo.RepositoryHolder
import app.repo.RepositoryView
import app.navigation.Navigator
import app.signup.OfflineFailure
import model.PendingVerification
import auth.AuthCodeRoute
import auth.AuthErrors
import auth.AuthFailureMapper
import auth.Failure
import auth.RateLimited
import auth.ResendCooldown
import kotlinx.coroutines.launch
import app.signup.PromoCodeFailure
import app.signup.PromoCodeReason
import app.signup.PromoFailure
import app.signup.RateLimitedFailure
import app.signup.ServerFailure
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import session.SessionRepository
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Email entry and promo code checking.
 */
class EmailViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val promoRepo: RepositoryView,
    private val prefs: Prefs,
    repositoryHolder: RepositoryHolder,
    private val analytics: Navigator,
    private val tracker: ScrollerPosition,
) : ViewModel() {

    /**
     * resendAt starts from the "retryAt" value that requestCode writes into savedStateHandle, so a
     * cooldown outlives recreation of this object; with no saved value it is 0.
     */
    private val _state = MutableStateFlow(
        EmailUiState(
            email = "",
            invalid = false,
            busy = false,
            error = null,
            resendAt = savedStateHandle["retryAt"] ?: 0L,
            canEnterCode = false,
            promoExpanded = false,
            promoText = "",
            promoPhase = PromoPhaseHidden,
        )
    )
    val state: StateFlow<EmailUiState> = _state.asStateFlow()

    /**
     * BUFFERED lets trySend queue a URL without suspending; receiveAsFlow hands each URL to a
     * single collector, so a link is opened once, not once per observer.
     */
    private val _events = Channel<String>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    /**
     * Last verification from the session or from requestCode; EmailChanged compares against its
     * email to decide whether a sent code can be reused.
     */
    private var pending: PendingVerification? = null
    /**
     * Only the job started by PromoApplied is kept here, so that PromoToggled and PromoChanged can
     * cancel it.
     */
    private var pendingCheck: Job? = null
    /**
     * Bumped by every check and every promo edit or toggle; a check whose token no longer equals
     * it drops its result.
     */
    private var checkVersion = 0

    init {
        // Restore the pending verification kept by the session.
        (repositoryHolder.repository as SessionRepository)
            .pendingEmail
            .mapNotNull { it }
            .onEach { existing ->
                pending = existing
                // Each emission from the session replaces the typed email and clears errors;
                // canEnterCode is set only when the stored email passes EMAIL_REGEX.
                _state.update {
                    it.copy(
                        email = existing.email,
                        canEnterCode = existing.email.matches(EMAIL_REGEX),
                        invalid = false,
                        error = null,
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Validates a promo code and publishes the result, unless a newer check
     * or a change of the promo field has superseded it.
     */
    private suspend fun checkPromoCode(promoCode: String, trigger: String): PromoCheckResult {
        // Example: a check takes token 3, the user types a letter (checkVersion becomes 4), and
        // when the request returns 3 != 4, so the result is dropped.
        val token = ++checkVersion
        _state.update { it.copy(promoPhase = PromoPhaseChecking) }
        val result = try {
            val quote = ((prefs.api as ScrollerPosition).delegate as UserApi).signInWithPromoCode(promoCode)
            CheckValid(quote)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CheckFailed(mapFailure(e))
        }
        // A result is published only if no newer check or edit happened, the field still holds the
        // same code, and the section is still open; otherwise Hidden is returned and state is left
        // alone.
        if (token != checkVersion || _state.value.promoText != promoCode || !_state.value.promoExpanded) {
            return PromoPhaseHidden
        }
        _state.update { it.copy(promoPhase = result) }
        when (result) {
            is CheckValid -> tracker.track(
                AnalyticsEvent(
                    AnalyticsEvent2.PROMO_CODE_CHECK_SUCCEEDED,
                    mapOf(AnalyticsKey.TRIGGER to trigger),
                )
            )

            is CheckFailed -> {
                // The reason strings are the analytics values for each failure kind.
                val reason = when (val f = result.failure) {
                    is PromoCodeFailure -> when (f.reason) {
                        PromoCodeReason.NotFound -> "not_found"
                        PromoCodeReason.Expired -> "expired"
                        PromoCodeReason.NotStarted -> "not_started"
                        PromoCodeReason.Exhausted -> "exhausted"
                    }
                    OfflineFailure, ServerFailure -> if (f is OfflineFailure) "offline" else "server"
                    is RateLimitedFailure -> "rate_limited"
                }
                tracker.track(
                    AnalyticsEvent(
                        AnalyticsEvent2.PROMO_CODE_CHECK_FAILED,
                        mapOf(
                            AnalyticsKey.REASON to reason,
                            AnalyticsKey.TRIGGER to trigger,
                        ),
                    )
                )
            }
            // Only CheckValid and CheckFailed come from the try block above; the other phases need
            // no tracking.
            PromoPhaseIdle, PromoPhaseHidden, PromoPhaseChecking -> {}
        }
        return result
    }

    fun onEvent(event: EmailEvent) {
        when (event) {
            is EmailChanged -> _state.update {
                // Copied to a local so the same value is tested and then read in the copy below.
                val pendingNow = pending
                // A code already sent to the same email (case-insensitive) may be entered again
                // while it is fresh.
                val same = pendingNow != null && pendingNow.email.trim().equals(event.value.trim(), ignoreCase = true)
                it.copy(
                    email = event.value,
                    invalid = false,
                    error = null,
                    canEnterCode = same,
                    resendAt = if (same) maxOf(pendingNow!!.newCodeCanBeRequestedAt, it.resendAt) else savedStateHandle["retryAt"] ?: 0L,
                )
            }
            SubmitClicked -> {
                val current = _state.value
                // The busy flag blocks a second request while one is running.
                if (current.busy) return
                // A malformed email only marks the field; no request is made.
                if (!current.email.trim().matches(EMAIL_REGEX)) {
                    _state.update { it.copy(invalid = true) }
                    return
                }
                // A code already sent to this email is entered again: straight to the code screen, with
                // no new request.
                if (current.canEnterCode) {
                    tracker.track(AnalyticsEvent(AnalyticsEvent2.EMAIL_CODE_REQUESTED, mapOf(AnalyticsKey.IS_REUSED to true)))
                    analytics.navigateTo(AuthCodeRoute.INSTANCE)
                    return
                }
                // The state snapshot taken above, without busy, is what requestCode sends.
                _state.update { it.copy(busy = true, error = null) }
                viewModelScope.launch { requestCode(current) }
            }
            BackClicked -> analytics.goBack()
            // The privacy policy opens outside the app (EmailRoute opens each event's URL).
            PrivacyClicked -> _events.trySend("https://app.example/privacy")
            PromoToggled -> {
                // Cancelling the job and bumping checkVersion both stop a running check from
                // writing its result after the toggle.
                pendingCheck?.cancel()
                checkVersion++
                // Closing the section also drops the typed code and its result.
                _state.update {
                    if (it.promoExpanded) it.copy(promoExpanded = false, promoText = "", promoPhase = PromoPhaseHidden)
                    else it.copy(promoExpanded = true, promoPhase = PromoPhaseIdle)
                }
            }
            is PromoChanged -> {
                pendingCheck?.cancel()
                checkVersion++
                // Only letters and digits are kept, uppercased.
                val code = event.value.filter { it.isLetterOrDigit() }.uppercase()
                _state.update { it.copy(promoText = code, promoPhase = PromoPhaseIdle) }
            }
            PromoApplied -> {
                val current = _state.value
                // A check starts only for an open, non-empty field that is not already confirmed
                // valid; a running check is cancelled first.
                if (current.promoExpanded && current.promoText.isNotEmpty() && current.promoPhase !is CheckValid) {
                    pendingCheck?.cancel()
                    pendingCheck = viewModelScope.launch {
                        _state.update { it.copy(promoPhase = PromoPhaseChecking) }
                        checkPromoCode(current.promoText, "apply")
                    }
                }
            }
        }
    }

    /** Asks for a code for [current]'s email, then opens the code screen. */
    suspend fun requestCode(current: EmailUiState) {
        try {
            // The promo code is sent only when its check succeeded; otherwise null is passed.
            val promo = (current.promoPhase as? CheckValid)?.let { current.promoText }
            pending = (promoRepo.repository as SessionRepository).signInWithEmail(current.email.trim(), promo)
            tracker.track(AnalyticsEvent(AnalyticsEvent2.EMAIL_CODE_REQUESTED, mapOf(AnalyticsKey.IS_REUSED to false)))
            analytics.navigateTo(AuthCodeRoute.INSTANCE)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // retryAt comes only from a RateLimited or ResendCooldown reason and is saved so the
            // cooldown survives recreation.
            val reason = AuthFailureMapper.fromException(e, false, System.currentTimeMillis())
            val retryAt = (reason as? RateLimited)?.retryAt ?: (reason as? ResendCooldown)?.retryAt
            if (retryAt != null) {
                savedStateHandle["retryAt"] = retryAt
            }
            tracker.track(
                AnalyticsEvent(
                    AnalyticsEvent2.EMAIL_CODE_REQUEST_FAILED,
                    mapOf(AnalyticsKey.REASON to AuthErrors.reasonKey(reason), AnalyticsKey.IS_RESEND to false),
                )
            )
            // With no new retry time the previous resendAt is kept.
            _state.update { it.copy(error = Failure(reason), resendAt = retryAt ?: it.resendAt) }
        } finally {
            // Cleared on every path, including cancellation.
            _state.update { it.copy(busy = false) }
        }
    }

    /**
     * Maps a promo check exception to a PromoFailure; any case not listed below becomes
     * ServerFailure.
     */
    private fun mapFailure(e: Exception): PromoFailure {
        val now = System.currentTimeMillis()
        return if (e is ApiException) {
            when (e.statusCode) {
                // A 400 is matched to the PromoCodeReason whose code equals the API error code; an
                // unknown code becomes ServerFailure.
                400 -> PromoCodeReason.entries
                    .firstOrNull { it.code == e.code }
                    ?.let(::PromoCodeFailure)
                    ?: ServerFailure

                422 -> PromoCodeFailure(PromoCodeReason.NotFound)
                // retryAfter is read as seconds: 30 gives now + 30000 ms; with no retryAfter the
                // failure carries null.
                429 -> RateLimitedFailure(e.retryAfter?.let { it * 1000L + now })
                else -> ServerFailure
            }
        } else if (e is IOException && e !is ApiFailure) {
            // Any other IOException that is not an ApiFailure counts as having no connection.
            OfflineFailure
        } else {
            ServerFailure
        }
    }

    companion object {
        private val EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
    }
}
