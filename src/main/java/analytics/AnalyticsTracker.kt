package analytics

/**
 * User-level calls every tracker adapter takes besides plain events: the counters of the user
 * profile, the queue flush, the current user and the notification flag.
 */
interface AnalyticsTracker {
    fun onCounter(count: Int, hasOrder: Boolean)
    fun flushQueue()
    fun setUser(accountId: Int, isTest: Boolean)
    fun clearUser()
    fun setNotificationsEnabled(enabled: Boolean)
}

/** The tracker interface under the names other files use for it. */
typealias EventController = AnalyticsTracker
typealias AppMetricaClient = AnalyticsTracker
