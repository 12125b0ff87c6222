package app.sync

import analytics.AppMetricaTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import rewards.TaskRefresher

/** The session work under the name the sign-in screens' navigation reads it with. */
typealias SessionStarter = AppSession

/** Runs the app's session work on a main-thread scope derived from the application scope. */
class AppSession(
    applicationScope: CoroutineScope,
    private val sessionStore: Any,
    private val tokenStore: Any,
    private val profileCache: Any,
    /** The settings sync: the cashback repository's reload for the session's account, with /v1/config's flags. */
    private val settingsStore: TaskRefresher,
    private val featureFlags: Any,
    private val consentStore: Any,
    private val adsConsent: Any,
    private val remoteConfig: Any,
    private val notices: NoticeBoard,
    private val appMetrica: AppMetricaTracker,
) {
    /** Application-scope context, dispatched on the immediate main dispatcher. */
    private val scope = CoroutineScope(applicationScope.coroutineContext + Dispatchers.Main.immediate)
    /**
     * Once set, no further refresh may be launched.
     */
    private var stopped = false
    private var refreshJob: Job? = null

    private fun launchRefresh() {
        // At most one refresh runs at a time; a call while one is active, or after stopping, does
        // nothing.
        if (refreshJob?.isActive == true || stopped) return
        refreshJob = scope.launch { refresh() }
    }

    fun startSession() {
        // A new session sends what the tracker queued before it.
        appMetrica.flushQueue()
        // Launched on the main scope, so the duplicate check in launchRefresh runs on the main
        // thread.
        scope.launch { launchRefresh() }
    }

    /**
     * The session's data again (SyncContinuation's steps): the settings sync reads the session's account
     * (a new guest after a sign-out), which the profile shows, and reloads that account's cashback data and
     * the config; the account cache drops another account's data. Its failures stay in the cashback state.
     */
    private suspend fun refresh() {
        settingsStore.refresh()
    }
}
