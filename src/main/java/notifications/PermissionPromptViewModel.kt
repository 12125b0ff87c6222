/*
 * Holds the notification-permission prompt's state and turns UI events into analytics, navigation
 * and one-shot effects. The status from statusSource sits in a MutableStateFlow, exposed read-only
 * as state, and is refreshed at construction, on request and after a permission result. The action
 * click sends RequestPermission or OpenSystemSettings through a buffered channel read as
 * eventFlow. The entry point from a ShownEvent is reused when logging the result, so without a
 * prior ShownEvent the default "profile" is logged.
 */
package notifications

import analytics.AnalyticsEvent
import analytics.AnalyticsEventName
import analytics.AnalyticsKey
import analytics.analyticsValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiFactory
import app.library.MultiRoleHolder
import app.navigation.NavigatorHolder
import app.notify.NotificationStatus
import app.shell.support.TaggedHolder
import android.content.SharedPreferences
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PermissionPromptViewModel(
  public val statusSource: NotificationPermission,
  public val preferences: ApiFactory,
  public val sessionStore: MultiRoleHolder,
  public val analytics: NotificationLogger,
  public val navigator: NavigatorHolder,
) : ViewModel() {
  private val uiState: MutableStateFlow<UiState>
  public val state: StateFlow<UiState>
  private val events: Channel<NotificationEvent>
  public val eventFlow: Flow<NotificationEvent>
  /**
   * Set on the first ShownEvent even when the status is null, so no later ShownEvent logs the
   * viewed event.
   */
  private var viewedLogged: Boolean = false
  private var entryPoint: String

  init {
    val _uiState = MutableStateFlow(UiState(null))
    this.uiState = _uiState
    this.state = this.uiState.asStateFlow()
    // Buffered, so trySend queues an effect while no collector is attached instead of failing at
    // once.
    val _events = Channel<NotificationEvent>(Channel.BUFFERED)
    this.events = _events
    this.eventFlow = this.events.receiveAsFlow()
    this.entryPoint = "profile"
    refreshStatus()
  }

  public fun onEvent(event: NotificationEvent) {
    when (event) {
      ActionClicked -> requestPermission()
      DismissClicked -> navigator.navigator.goBack()
      is ShownEvent -> handleShown(event)
      PermissionResultReceived -> handleResult()
      RefreshRequested -> refreshStatus()
      else -> throw NoWhenBranchMatchedException()
    }
  }

  private fun handleShown(event: ShownEvent) {
    entryPoint = event.entryPoint
    // The "viewed" event is logged only once per view model
    if (!viewedLogged) {
      viewedLogged = true
      val status = uiState.value.status
      if (status != null) {
        analytics.tracker.trackEvent(
          AnalyticsEvent(
            AnalyticsEventName.NOTIFICATION_SETTINGS_VIEWED,
            mapOf(
              AnalyticsKey.STATUS to analyticsValue(status),
              AnalyticsKey.ENTRY_POINT to entryPoint,
            ),
          )
        )
      }
    }
  }

  private fun requestPermission() {
    val status = uiState.value.status
    if (status != null) {
      // Only NOT_REQUESTED maps to "enable"; every other status logs "open_system_settings".
      val action = if (status == NotificationStatus.NOT_REQUESTED) "enable" else "open_system_settings"
      analytics.tracker.trackEvent(
        AnalyticsEvent(
          AnalyticsEventName.NOTIFICATION_SETTINGS_ACTION_TAPPED,
          mapOf(
            AnalyticsKey.ACTION to action,
            AnalyticsKey.STATUS to analyticsValue(status),
          ),
        )
      )
    }
    // Reads the status again rather than reusing the null check, so a null status sends
    // OpenSystemSettings.
    val event = if (uiState.value.status == NotificationStatus.NOT_REQUESTED) RequestPermission else OpenSystemSettings
    events.trySend(event)
  }

  private fun handleResult() {
    val prefs = (preferences.store as TaggedHolder).secondary as SharedPreferences
    // Stored before refreshStatus, so the flag is already written when the status is read again.
    prefs.edit().putBoolean("requested", true).apply()
    refreshStatus()
    val status = uiState.value.status
    if (status != null) {
      analytics.logResult(status, entryPoint)
    }
    // Refreshes once more in viewModelScope; this is cancelled if the view model is cleared first.
    viewModelScope.launch {
      refreshStatus()
    }
  }

  private fun refreshStatus() {
    uiState.update { it.copy(status = statusSource.currentStatus()) }
  }
}
