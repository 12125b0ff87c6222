/*
 * Runs one of two jobs chosen by the constructor used. The upload path runs a critical section on
 * the job's store, then either uploads when a network is connected or hands the attempt back for
 * rescheduling, and runs the done callback on every path. The report path compares the failing
 * page with the tab's last recorded load. It sends a PAGE_HTTP_FAILED analytics event with status
 * class, reason and partner flag only for hosts not yet present in the shared
 * TabNavigator.openTabs set.
 */
package app.events

import android.net.ConnectivityManager
import app.persistence.SqliteEventStore
import app.synchronization.SynchronizationException
import app.transport.TransportContext
import app.urls.UrlNormalizer
import app.webview.TabNavigator
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import com.my.tracker.obfuscated.h4_2
import purchases.MarketplaceDomains

/**
 * Runnable whose work depends on [kind]: 0 runs one upload attempt for a transport context,
 * 1 reports a failed page load of a tab.
 */
class TaskRunnable : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val code: Int
    /**
     * extra holds the done Runnable for kind 0 and the reported host string for kind 1. code is
     * the attempt counter, raised by one on reschedule, or the HTTP status.
     */
    @JvmField
    val extra: Any?

    constructor(tabNavigator: TabNavigator, url: String, origin: String, status: Int) {
        this.kind = 1
        this.first = tabNavigator
        this.second = url
        this.extra = origin
        this.code = status
    }

    constructor(job: ToolCallJob, request: TransportContext, code: Int, done: Runnable) {
        this.kind = 0
        this.first = job
        this.second = request
        this.code = code
        this.extra = done
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                val job = this.first as ToolCallJob
                val newRequest = this.second as TransportContext
                val code = this.code
                val done = this.extra as Runnable
                val store = job.guard
                try {
                    val dao = job.eventStore
                    (store as SqliteEventStore).runCriticalSection(h4_2(4, dao))
                    val connectivityManager =
                        job.context.getSystemService("connectivity") as ConnectivityManager
                    val networkInfo = connectivityManager.activeNetworkInfo
                    // Only a connected active network triggers the upload. A null network info
                    // counts as offline.
                    if (networkInfo != null && networkInfo.isConnected) {
                        job.upload(newRequest, code)
                        return
                    }
                    // No network: hand the attempt back for rescheduling
                    val retryBackend = RescheduleTask(job, newRequest, code)
                    (store as SqliteEventStore).runCriticalSection(retryBackend)
                } catch (e: SynchronizationException) {
                    // If the critical section fails, the attempt is scheduled again with code
                    // raised by one, so attempt 2 becomes 3.
                    job.scheduler.schedule(newRequest, code + 1, false)
                } finally {
                    // done runs after an upload, a reschedule or a failure alike, including
                    // unchecked exceptions, so anything waiting on it is always released.
                    done.run()
                }
                return
            }

            else -> {
                val tabNavigator = this.first as TabNavigator
                val pageUrl = this.second as String
                val safeUrlValue = this.extra as String
                // lastFailure is a pair of URL and status, and either part may be null.
                val pendingReport = tabNavigator.lastFailure
                val pendingUrl = pendingReport?.first as String?
                val pendingStatus = pendingReport?.second as Int?
                // Report unless the same page already answered successfully; each host is reported once
                if ((pendingStatus == null || pendingStatus >= 400 || UrlNormalizer.toCleanUrl(
                        pageUrl
                    ) == null || UrlNormalizer.toCleanUrl(pageUrl) !=
                        (if (pendingUrl != null) UrlNormalizer.toCleanUrl(pendingUrl) else null)
                    ) && TabNavigator.openTabs.add(safeUrlValue)
                ) {
                    // Worked case: a pending status of 200 for the same cleaned URL suppresses the
                    // report. A status of 404, a different cleaned URL, or a pageUrl UrlNormalizer
                    // cannot clean lets it through. openTabs.add runs only in that case, so
                    // suppressed hosts are not marked.
                    tabNavigator.trackEvent(
                        AnalyticsEvent2.PAGE_HTTP_FAILED,
                        mapOf(
                            Pair(AnalyticsKey.HOST, safeUrlValue),
                            Pair(
                                AnalyticsKey.STATUS_CLASS,
                                if (this.code < 500) "4xx" else "5xx"
                            ),
                            Pair(
                                AnalyticsKey.REASON,
                                when (this.code) {
                                    // Codes below 500 are labelled 4xx, even those under 400. The
                                    // reason maps 403 and 429 specially, 500 to 599 to server and
                                    // every other code to client, so 404 gives 4xx and client and
                                    // 503 gives 5xx and server.
                                    403 -> "forbidden"
                                    429 -> "rate_limited"
                                    in 500..599 -> "server"
                                    else -> "client"
                                }
                            ),
                            Pair(
                                AnalyticsKey.IS_PARTNER_SHOP,
                                MarketplaceDomains.extractDomain(pageUrl) != null
                            )
                        )
                    )
                }
                return
            }
        }
    }
}
