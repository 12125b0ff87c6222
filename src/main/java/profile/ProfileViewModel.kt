/*
 * Backs the profile screen by keeping one ProfileUiState flow that follows the session stream, and
 * by turning user events into navigation, analytics, one-shot effects and account operations.
 * State lives in _state and is exposed read-only as uiState, while effects that must be handled
 * once, such as composing a mail or opening the privacy link, go through a buffered channel read
 * as effects. Sign-out and account deletion are guarded by flags in the state, so repeated taps
 * start only one run. A failed deletion is logged with an error id, tracked with a classified
 * error type and shown as a message resource.
 */
package profile

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.ComponentsRoute
import app.decor.DecorViewHelper
import app.gating.NotificationGate
import app.navigation.DeletionController
import app.network.ApiException
import app.api.ApiFactory
import app.network.EmptyBodyException
import app.notifications2.NotificationsRoute
import app.orchestration.PurchaseOrchestrator
import app.repo.RepositoryView
import app.services.ServiceCombiner
import app.shell.support.TaggedHolder
import app.core.ScrollerPosition
import com.vffin.browsershell.BuildConfig
import com.vffin.browsershell.R
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(
    sessionRepository: RepositoryView,
    apiFactory: ApiFactory,
    private val authRepository: ServiceCombiner,
    private val settingsStore: TaggedHolder,
    private val notifier: NotificationGate,
    private val accountService: PurchaseOrchestrator,
    private val analytics: DecorViewHelper,
    private val deletionController: DeletionController,
    private val eventTracker: ScrollerPosition,
) : ViewModel() {

    /**
     * Debug follows the build, as account deletion does: debug builds show the components catalog entry.
     */
    private val _state = MutableStateFlow(
        ProfileUiState(
            debug = BuildConfig.DEBUG,
        ),
    )
    val uiState: StateFlow<ProfileUiState> = _state.asStateFlow()

    /**
     * trySend never suspends, and receiveAsFlow hands each effect to only one collector, so an
     * effect is consumed once rather than replayed to every collector.
     */
    private val _effects = Channel<MailTarget>(Channel.BUFFERED)
    val effects = _effects.receiveAsFlow()

    /**
     * Holds the id from newErrorId for the latest deletion failure, not an HTTP status.
     */
    private var lastErrorCode: Int? = null

    init {
        (apiFactory.client as ApiFactory).warmUp()

        // Each session emission runs three separate updates, so collectors may see intermediate
        // states. A null session clears name and email, but identity keeps its previous value
        // because of the elvis fallback.
        sessionRepository.handler.onEach { session ->
            _state.update { it.copy(name = session?.givenName, email = session?.email) }

            _state.update { it.copy(identity = session?.id?.toString() ?: it.identity) }

            // Deletion is allowed only in debug builds, whatever the session holds.
            _state.update { it.copy(canDeleteAccount = BuildConfig.DEBUG) }
        }.launchIn(viewModelScope)
    }

    fun onEvent(event: ProfileEvent) {
        when (event) {
            ProfileEvent.Back -> deletionController.navigator.back()
            ProfileEvent.SupportContact -> {
                // The analytics event is tracked before the mail effect is sent, so the open is
                // recorded even if no mail app handles it.
                eventTracker.track(
                    AnalyticsEvent(
                        AnalyticsEventType.SUPPORT_CONTACT_OPENED,
                        mapOf(AnalyticsKey.ENTRY_POINT to "profile"),
                    ),
                )
                _effects.trySend(ComposeMail(settingsStore.buildFeedbackEmailUrl()))
            }
            // Only message and title are set here; MessageShown later clears message but leaves
            // messageTitle.
            ProfileEvent.MailAppMissing -> _state.update {
                it.copy(message = R.string.profile_mail_app_missing, messageTitle = R.string.profile_message_title)
            }
            ProfileEvent.PrivacyTapped -> _effects.trySend(OpenPrivacyLink())
            ProfileEvent.SignOut -> {
                // A repeated SignOut returns early while the first is in progress; this class
                // never resets signingOut.
                if (_state.value.signingOut) {
                    return
                }

                // The state is marked before signOut is called, so a second tap arriving during
                // the call already hits the guard.
                _state.update { it.copy(identity = null, signingOut = true) }

                deletionController.signOut()
                viewModelScope.launch {
                    // runCatching swallows any refresh failure so it does not crash
                    // viewModelScope.
                    runCatching { authRepository.refresh() }
                }
            }
            ProfileEvent.DeleteDialogOpened -> eventTracker.track(
                AnalyticsEvent(
                    AnalyticsEventType.ACCOUNT_DELETE_DIALOG_SHOWN,
                    emptyMap(),
                ),
            )
            ProfileEvent.DeleteCancelled -> eventTracker.track(
                AnalyticsEvent(
                    AnalyticsEventType.ACCOUNT_DELETE_CANCELLED,
                    emptyMap(),
                ),
            )
            ProfileEvent.DeleteConfirmed -> {
                // Deletion is ignored while one is running, or when canDeleteAccount is false,
                // which holds in non-debug builds.
                if (_state.value.deletingAccount || !_state.value.canDeleteAccount) {
                    return
                }

                // Clearing message here keeps an older error from showing while the new attempt
                // runs.
                _state.update { it.copy(deletingAccount = true, message = null) }

                viewModelScope.launch {
                    // On success deletingAccount stays true, so the guard keeps blocking further
                    // confirmations.
                    accountService.deleteAccount().fold(
                        onSuccess = { notifier.notifyAccountDeleted() },
                        onFailure = { error ->
                            val errorId = newErrorId()
                            lastErrorCode = errorId
                            Log.e(
                                "ProfileViewModel.deleteAccount",
                                "Failed to delete account (errorId=$errorId)",
                                error,
                            )

                            val errorCode = when (error) {
                                is ApiException -> error.statusCode
                                else -> null
                            }

                            eventTracker.track(
                                AnalyticsEvent(
                                    AnalyticsEventType.ACCOUNT_DELETE_FAILED,
                                    buildMap<AnalyticsKey, Any> {
                                        // Only Exception subtypes are classified; any other
                                        // Throwable is reported as "other", and ERROR_CODE is
                                        // added only for ApiException.
                                        put(AnalyticsKey.ERROR_TYPE, (error as? Exception)?.classifyError() ?: "other")
                                        if (errorCode != null) {
                                            put(AnalyticsKey.ERROR_CODE, errorCode)
                                        }
                                    },
                                ),
                            )

                            val messageId = when {
                                // Branch order decides overlaps. A 503 matches here and shows the
                                // unavailable message, while a 500 falls past the 4xx branches to
                                // the server branch.
                                error is ApiException &&
                                    (error.statusCode == 502 || error.statusCode in 503..504) -> R.string.profile_delete_account_error_unavailable
                                // 401 and 403 are checked before the general 4xx range, so 404
                                // maps to the terms-outdated message and 401 to forbidden.
                                error is ApiException &&
                                    (error.statusCode == 401 || error.statusCode == 403) -> R.string.profile_forbidden_message
                                error is ApiException && error.statusCode in 400..499 ->
                                    R.string.profile_message_terms_outdated

                                error is EmptyBodyException || (
                                    error is ApiException &&
                                        error.statusCode in 500..599
                                    ) -> R.string.profile_delete_account_error_server
                                // SocketTimeoutException is an IOException subtype, so it must be
                                // checked before the IOException branch or timeouts would show the
                                // network error.
                                error is SocketTimeoutException -> R.string.profile_delete_account_error_timeout
                                error is IOException -> R.string.profile_network_error
                                else -> R.string.profile_unknown_error_template
                            }

                            _state.update {
                                it.copy(
                                    deletingAccount = false,
                                    message = messageId,
                                    messageTitle = R.string.profile_delete_failed_title,
                                )
                            }
                        },
                    )
                }
            }
            ProfileEvent.NotificationsTapped -> deletionController.navigator.navigate(NotificationsRoute("profile"))
            ProfileEvent.ContactAgent -> deletionController.navigator.navigate(ComponentsRoute)
            // Clears only message, as acknowledgement after the UI shows it.
            MessageShown.INSTANCE -> _state.update { it.copy(message = null) }
        }
    }

    /**
     * Specific statuses are matched before ranges. For example, 429 gives "rate_limited", 404
     * gives "client", 503 gives "server" and 302 gives "other"; as in the message mapping,
     * timeouts are checked before the broader IOException.
     */
    private fun Exception.classifyError(): String = when (this) {
        is ApiException -> when (statusCode) {
            401 -> "needs_auth"
            403 -> "forbidden"
            408 -> "timeout"
            409 -> "conflict"
            422 -> "invalid_input"
            429 -> "rate_limited"
            in 400..499 -> "client"
            in 500..599 -> "server"
            else -> "other"
        }

        is EmptyBodyException -> "server"
        is SocketTimeoutException -> "timeout"
        is IOException -> "offline"
        else -> "other"
    }
}
