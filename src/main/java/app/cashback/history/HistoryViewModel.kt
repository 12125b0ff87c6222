package app.cashback.history

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cashback.model.CashbackState
import app.core.ScrollerPosition
import app.lambdas.SessionStore
import app.navigation.Navigator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import rewards.SettingsProvider
import rewards.TaskRefresher

/**
 * The cashback history screen (ServiceFactory2 index 10): shows the cashback state the settings
 * provider publishes, reloads it through [repository], and turns the screen's events into
 * navigation and analytics.
 */
class HistoryViewModel(
    settingsProvider: SettingsProvider,
    private val repository: TaskRefresher,
    val router: SessionStore,
    val analytics: ScrollerPosition,
) : ViewModel() {

    private val state = MutableStateFlow(HistoryUiState(CashbackState()))
    val uiState: StateFlow<HistoryUiState> = state.asStateFlow()

    init {
        settingsProvider.settings.onEach { data -> state.update { it.copy(data = data) } }.launchIn(viewModelScope)
        load(false)
    }

    /** Reloads the cashback state; [forced] marks a refresh the user asked for. */
    fun load(forced: Boolean) {
        viewModelScope.launch { runCatching { repository.refresh() } }
    }

    fun onEvent(event: HistoryEvent) {
        when (event) {
            HistoryEvent.Back -> (router.primary as Navigator).goBack()
            HistoryEvent.Refresh -> load(true)
            HistoryEvent.LoadMore -> viewModelScope.launch { runCatching { repository.loadMoreHistory() } }
            // A dismissed banner reloads quietly.
            HistoryEvent.DismissAuthBanner -> load(false)
            HistoryEvent.SignInClicked -> {
                analytics.track(AnalyticsEvent(AnalyticsEventType.AUTH_SCREEN_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "history")))
                router.showLoginError()
            }
            is FilterChanged -> analytics.track(
                AnalyticsEvent(AnalyticsEventType.HISTORY_FILTER_CHANGED, mapOf(AnalyticsKey.FILTER to event.filter))
            )
            else -> {}
        }
    }
}
