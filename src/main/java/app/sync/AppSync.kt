/*
 * Runs the process-wide background work at app start: setup starts the session and launches each
 * job on the shared scope, and runLogged wraps most jobs so a failure becomes a warning while
 * cancellation still propagates. restoreOrders and submitPurchase each run one step under a
 * limiter built with maxConcurrent 20, then start follow-up work without waiting for it.
 * syncNotificationPermission keeps the last permission state in memory, reports changes and
 * reschedules reminders on every call.
 */
package app.sync

import android.util.Log
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import analytics.AppMetricaClient
import androidx.lifecycle.u0_2
import app.api.ApiFactory
import app.billing.RepositoryHolder
import app.celebration.EventBus
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.library.MultiRoleHolder
import app.network.ConnectivityMonitor
import app.notifications.ReminderScheduler
import app.notifications.VarioqubExperiments
import app.notify.NotificationStatus as PermissionState
import notifications.NotificationPermission
import app.repo.RepositoryView
import analytics.analyticsValue
import app.webview.OrderStatusChecker
import app.webview.TabManager
import assistant2.AssistantFetcher
import app.cashback3.SessionReporter
import app.scripts.ScriptLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rewards.ClaimService
import rewards.TaskRefresher
import java.util.concurrent.CancellationException

/**
 * Constructed by AppContainer's branch 0, which supplies every collaborator.
 */
class AppSync internal constructor(
    private val scope: CoroutineScope,
    private val dataStore: DecorViewHelper,
    private val localStore: ScrollerPosition,
    private val network: RepositoryHolder,
    private val viewModelStore: u0_2,
    private val orderRepository: ClaimService,
    private val dispatcher: ApiFactory,
    private val sessionProvider: RepositoryView,
    private val purchases: TaskRefresher,
    private val catalog: MultiRoleHolder,
    private val notifications: NotificationPermission,
    private val experiments: VarioqubExperiments,
    private val reminders: ReminderScheduler,
    private val connectivity: ConnectivityMonitor,
    private val orderStatusRefresher: OrderStatusChecker,
    private val accountSync: AppSession,
    private val billing: AssistantFetcher,
    private val webSessions: TabManager,
    private val appMetrica: AppMetricaClient,
    private val analytics: AnalyticsSink,
    private val celebration: EventBus,
    private val scripts: ScriptLookup,
    private val sessionReporter: SessionReporter,
) {
    private val limiter = ApiFactory(maxConcurrent = 20)
    /**
     * Null until the first sync, so the first call stores a state but never sends the change
     * event.
     */
    private var lastPermission: PermissionState? = null
    private var initialized = false

    /**
     * If the restore inside the limiter throws, runLogged catches it and none of the later steps
     * run, neither the flush nor the launches.
     */
    suspend fun restoreOrders(): Unit = runLogged("Order restore") {
        limiter.limit {
            orderRepository.restoreOrders()
        }

        // NonCancellable lets the flush of queued purchase reports finish even when the caller is
        // cancelled.
        withContext(NonCancellable) {
            dataStore.restoreActiveOrderSyncWork()
        }

        // Image download is launched and not awaited, so restoreOrders returns before it finishes
        // (its failure is logged like the restore's); its own concurrency limit of 5 is separate
        // from the limiter's 20.
        dispatcher.launch(CoroutineStart.DEFAULT) {
            runLogged("Reward images") {
                dispatcher.limit(5) {
                    orderRepository.downloadRewardImages(localStore.loadFibonacciIndex())
                }
            }
        }

        // A refresh failure is dropped without a log, unlike the steps wrapped in runLogged;
        // cancellation is still rethrown.
        scope.launch {
            try {
                purchases.refresh()
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
            }
        }
    }

    /**
     * The two follow-up launches start only after the pending submit returns normally; a throw
     * there skips both.
     */
    suspend fun submitPurchase(): Unit = runLogged("Purchase submit") {
        limiter.limit {
            billing.retrySubmitIfPending()
        }

        scope.launch {
            try {
                catalog.refreshShortMeta()
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
            }
        }

        scope.launch {
            try {
                orderRepository.syncOrdersIfAuthenticated()
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
            }
        }
    }

    fun syncNotificationPermission() {
        val state = notifications.currentStatus()
        val enabled = state == PermissionState.ENABLED

        // Example: previous NOT_REQUESTED and now ENABLED sends no event but still stores the
        // state and tells AppMetrica; previous ENABLED and now any other state sends the event
        // with both values.
        if (state != lastPermission) {
            val previous = lastPermission

            if (previous != null && previous != PermissionState.NOT_REQUESTED) {
                analytics.trackEvent(
                    AnalyticsEvent(
                        AnalyticsEvent2.NOTIFICATION_PERMISSION_CHANGED,
                        mapOf(
                            AnalyticsKey.FROM to analyticsValue(previous),
                            AnalyticsKey.TO to analyticsValue(state)
                        )
                    )
                )
            }

            lastPermission = state
            appMetrica.setNotificationsEnabled(enabled)
        }

        // A missing session value counts as not authenticated.
        val authenticated = sessionProvider.handler.value?.isAnonymous == false

        // Runs on every call, even when the permission state did not change.
        experiments.updateAudience(
            authenticated,
            enabled
        )

        // Separate launches, so a failed reschedule does not stop the expiry check.
        scope.launch {
            runLogged("Voice reminder reschedule") {
                reminders.rescheduleAll()
            }
        }

        scope.launch {
            runLogged("Local notification expiry") {
                reminders.checkAndNotifyExpiredPoints()
            }
        }
    }

    /**
     * Starts the process-wide work once: the session, then the order restore, the pending purchase
     * submit, the purchase restore, the order-status check, the installed bank-apps report and the
     * signed page-script update, each in its own coroutine so one failure does not stop the others.
     */
    fun setup() {
        // A plain flag, so a second call returns at once.
        if (initialized) return
        initialized = true
        // Called synchronously, before any of the launched jobs.
        accountSync.startSession()
        scope.launch { restoreOrders() }
        scope.launch { submitPurchase() }
        scope.launch { runLogged("Purchase restore") { viewModelStore.runOnce() } }
        // Called directly, not inside scope.launch.
        orderStatusRefresher.launchCheck()
        scope.launch { syncInstalledApps(this@AppSync, false) }
        scope.launch { runLogged("Script update") { syncScripts(scripts) } }
    }

    /** The installed bank-apps report, sent again only when it changed unless [forced]. */
    suspend fun refreshInstalledApps(forced: Boolean) = sessionReporter.sendSessionReport(forced)

    // Runs the block and logs any failure other than cancellation instead of rethrowing it.
    suspend fun runLogged(
        name: String,
        block: suspend () -> Unit,
    ) {
        // Only Exception subclasses are caught; an Error still propagates to the caller.
        try {
            block()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // Logs only the name and the exception class, for example "Order restore deferred:
            // IOException", without the message or stack trace.
            Log.w(TAG, "$name deferred: ${exception.javaClass.simpleName}")
        }
    }

    /** The purchase reports still queued: the work that was active when the app stopped. */
    private suspend fun DecorViewHelper.restoreActiveOrderSyncWork() {
        (target as app.purchase.PurchaseReportSync).flushPending()
    }

    private companion object {
        const val TAG = "AppSync"
    }
}
