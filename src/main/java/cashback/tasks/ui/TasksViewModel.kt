/*
 * Drives the tasks screen: one MutableStateFlow of TasksUiState holds the data, busy flag, claim
 * outcome, message and browser role, exposed read-only as uiState, while one-off effects travel
 * through a buffered channel. Construction reads the role state, starts collecting settings and
 * launches the first task load in viewModelScope. Every user action enters through onEvent, which
 * tracks analytics and navigates through the SessionStore, updates state, launches a claim or
 * sends an effect. A role request sets roleRequested, and the next RoleCheckRequested uses it to
 * reload tasks once.
 */
package cashback.tasks.ui

import android.app.role.RoleManager
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.AnalyticsSource
import analytics.ShopInfo
import app.api.ApiFactory
import app.browser.DefaultBrowserState
import app.browser.DefaultBrowserStatus
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.routes.CashbackCardsRoute
import app.cashback.ui.isLoaded
import app.context.AppContextHolder
import app.core.ScrollerPosition
import app.navigation.Navigator as Router
import app.tabs.ProductStore
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.coroutines.SuspendAction
import app.assistant.SuspendBlock
import rewards.ClaimService
import app.lambdas.SessionStore
import rewards.SettingsProvider
import rewards.TaskRefresher

internal class TasksViewModel(
    savedStateHandle: SavedStateHandle,
    settingsProvider: SettingsProvider,
    internal val taskRepository: TaskRefresher,
    internal val shopRepository: ClaimService,
    private val contextProvider: ApiFactory,
    internal val navigator: SessionStore,
    val analytics: ScrollerPosition,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the saved state has no "kind", so the view
     * model cannot be built without it.
     */
    internal val kind: String = checkNotNull(savedStateHandle["kind"])

    /**
     * Set only when DefaultBrowserRoleRequested is sent, and cleared by the next
     * RoleCheckRequested, so tasks reload once per request.
     */
    private var roleRequested = false

    internal val state: MutableStateFlow<TasksUiState> = MutableStateFlow(
        TasksUiState(
            data = CashbackState(),
            task = null,
            busy = false,
            conflict = null,
            claimedReward = null,
            message = null,
            browserRole = DefaultBrowserStatus(available = false, held = false),
        ),
    )

    val uiState: StateFlow<TasksUiState> = state.asStateFlow()

    /**
     * trySend never suspends; with receiveAsFlow each effect goes to only one collector and is not
     * replayed.
     */
    private val effects: Channel<TasksEffect> = Channel(Channel.BUFFERED)

    val effectsFlow: Flow<TasksEffect> = effects.receiveAsFlow()

    /**
     * Its load is called with forced = false on refresh and forced = true before opening sign-in.
     */
    private val cashbackController = ProductStore(
        product = AnalyticsSource.CASHBACK,
        tabs = listOf(CashbackSection.TASKS, CashbackSection.SITES),
        onTrack = TasksCallback(this, 1),
    )

    /**
     * Holds only the Job from the latest loadTasks call.
     */
    internal var roleJob: Job? = null

    init {
        // Runs first, so browserRole reflects the device before any DefaultBrowserClicked is
        // handled.
        refreshRoleState()
        settingsProvider.settings
            .onEach(SuspendAction(this, null, 19))
            .launchIn(viewModelScope)
        loadTasks()
    }

    private fun refreshRoleState() {
        // update retries its lambda on a concurrent change, so the RoleManager query may run more
        // than once per call.
        state.update { current ->
            val roleManager = (contextProvider.contextHolder as AppContextHolder).context
                .getSystemService(RoleManager::class.java)
            // getSystemService returns null when RoleManager is missing, which makes the role
            // unavailable and therefore not held.
            val available = roleManager != null && roleManager.isRoleAvailable("android.app.role.BROWSER")
            val held = available && roleManager != null && roleManager.isRoleHeld("android.app.role.BROWSER")
            current.copy(browserRole = DefaultBrowserStatus(available = available, held = held))
        }
    }

    fun onEvent(event: TasksEvent) {
        // Events are checked one after another, and each handled branch returns, so at most one
        // branch runs.
        if (event == BackClicked) {
            (navigator.router as Router).goBack()
            return
        }
        if (event == RefreshClicked) {
            cashbackController.load(state.value.data, forced = false)
            loadTasks()
            return
        }
        if (event == IssueCardClicked) {
            analytics.track(
                AnalyticsEvent(
                    name = AnalyticsEvent2.ISSUE_CARD_OPENED,
                    parameters = mapOf(AnalyticsKey.ENTRY_POINT to "task"),
                ),
            )
            (navigator.router as Router).navigateTo(CashbackCardsRoute.INSTANCE)
            return
        }
        if (event == CloseClicked) {
            (navigator.router as Router).popToStart()
            return
        }
        if (event is ShopClicked) {
            val shop = event.shop
            // requireNotNull throws IllegalArgumentException for a host that ShopInfo.find does
            // not know.
            val shopInfo = requireNotNull(ShopInfo.find(shop.host))
            val connected = state.value.data.marketplaceConnections.connected.contains(shop)
            analytics.track(
                AnalyticsEvent(
                    name = AnalyticsEvent2.MARKETPLACE_OPEN_TAPPED,
                    parameters = mapOf(
                        AnalyticsKey.SHOP to shopInfo.name,
                        AnalyticsKey.ALREADY_CONNECTED to connected,
                        AnalyticsKey.ENTRY_POINT to "auth_presenter",
                    ),
                ),
            )
            navigator.openUrl("https://${shop.host}")
            return
        }
        if (event == AuthClicked) {
            cashbackController.load(state.value.data, forced = true)
            analytics.track(
                AnalyticsEvent(AnalyticsEvent2.AUTH_SCREEN_OPENED, mapOf(AnalyticsKey.ENTRY_POINT to "cashback")),
            )
            navigator.openAuth()
            return
        }
        if (event is ClaimClicked) {
            val task = event.task
            val dataState = state.value
            // A second claim while one is running is ignored, so double taps launch a single
            // claim.
            if (dataState.busy) {
                return
            }
            // Without loaded data the user is sent to sign-in instead of claiming.
            if (!isLoaded(dataState.data)) {
                navigator.openAuth()
                return
            }
            // Clearing conflict and claimedReward here drops the previous claim's outcome before
            // the new one starts.
            state.update { current ->
                current.copy(busy = true, conflict = null, claimedReward = null)
            }
            // TaskClaim receives dataState, the snapshot read before busy was set, so it still
            // shows busy = false.
            viewModelScope.launch(block = TaskClaim(this@TasksViewModel, task, dataState, null))
            return
        }
        if (event is SheetAction) {
            // Only known task kinds are reported as is, everything else as "other"
            val knownKind = event.kind.takeIf {
                // The match is case-sensitive: "first_purchase" is kept, while "FIRST_PURCHASE"
                // becomes "" and is reported as "other".
                it in setOf("auth_bonus", "first_purchase", "default_browser")
            } ?: ""
            val eventParams = mapOf(
                AnalyticsKey.KIND to if (knownKind.isEmpty()) "other" else knownKind,
                AnalyticsKey.ACTION to event.action,
                AnalyticsKey.STATE to event.state,
            )
            analytics.track(
                AnalyticsEvent(
                    name = AnalyticsEvent2.TASK_SHEET_ACTION_TAPPED,
                    parameters = eventParams,
                ),
            )
            return
        }
        if (event is DefaultBrowserClicked) {
            val task = event.task
            val role = state.value.browserRole
            val available = role.available
            val held = role.held
            // name is null when task is null, so both fail the check below.
            val name = task?.kind
            // A task is treated as the default browser task only when of kind DEFAULT_BROWSER, in
            // any case, and it has a key.
            val isDefaultBrowser = task != null && name != null &&
                name.equals("DEFAULT_BROWSER", ignoreCase = true) &&
                task.key != null
            val completed = isDefaultBrowser &&
                task.status.equals("COMPLETED", ignoreCase = true)
            // Completed wins over the role checks: a completed task shows Completed even when the
            // role is unavailable; an available, held role gives AwaitingServer, and only an
            // available, unheld role gives RequestRole.
            val browserState = if (isDefaultBrowser) {
                if (completed) {
                    DefaultBrowserState.Completed
                } else if (!available) {
                    DefaultBrowserState.Unavailable
                } else if (held) {
                    DefaultBrowserState.AwaitingServer
                } else {
                    DefaultBrowserState.RequestRole
                }
            } else {
                DefaultBrowserState.Hidden
            }
            // Every state except RequestRole ends here without an effect.
            if (browserState != DefaultBrowserState.RequestRole) {
                return
            }
            // The role is only requested for a default browser task that is still in the list
            val tasks = state.value.data.tasks
            // With an empty task list found stays false and nothing is requested.
            var found = false
            for (item in tasks) {
                // Key and kind must both match, so a stale task from an older list requests
                // nothing.
                if (item.key == task.key &&
                    item.kind.equals("DEFAULT_BROWSER", ignoreCase = true)
                ) {
                    found = true
                    break
                }
            }
            if (!found) {
                return
            }
            // The flag is set before the effect is sent, so the RoleCheckRequested that follows
            // the system dialog reloads tasks.
            roleRequested = true
            effects.trySend(DefaultBrowserRoleRequested)
            return
        }
        if (event == RoleCheckRequested) {
            // The role state is refreshed on every check, even when no request was made.
            refreshRoleState()
            if (!roleRequested) {
                return
            }
            // Clearing the flag first means later checks without a new request only refresh the
            // role state.
            roleRequested = false
            loadTasks()
            return
        }
        if (event == ConflictDismissed) {
            // Dismissing a conflict also clears claimedReward, the other half of the claim
            // outcome.
            state.update { current ->
                current.copy(conflict = null, claimedReward = null)
            }
            return
        }
        if (event == MessageDismissed) {
            state.update { current ->
                current.copy(message = null)
            }
            return
        }
        // Any event not matched above throws rather than being ignored.
        throw NoWhenBranchMatchedException()
    }

    internal fun loadTasks() {
        // Each call launches a new block and overwrites roleJob; the earlier Job is not cancelled
        // here.
        roleJob = viewModelScope.launch(
            block = SuspendBlock(this, null, 23),
        )
    }
}

// The assistant client (SessionStore kind 16) as the screen calls it: its navigator and the sign-in.
private val SessionStore.router get() = primary as Router
/**
 * Every openAuth call in onEvent goes to showLoginError on the store.
 */
private fun SessionStore.openAuth() = showLoginError()
