/*
 * Fans each tracking call out to AppMetrica, PostHog and MyTracker in that order. Every delegate
 * call is wrapped in runCatching with its result discarded, so one tracker's exception never stops
 * the next. MyTracker receives only flushQueue, trackEvent, setUser and clearUser; the counter,
 * order, error and notification calls go to the first two alone.
 */
package analytics

/**
 * Forwards every call to each tracker. Each call is wrapped individually
 * so a failing tracker does not affect the others.
 */
class SafeTrackerFanout(
    private val appMetrica: AppMetricaTracker,
    private val postHog: PostHogSink,
    private val myTracker: MyTrackerSink,
) : AnalyticsSink, AnalyticsTracker {

    override fun onCounter(count: Int, hasOrder: Boolean) {
        runCatching { appMetrica.onCounter(count, hasOrder) }
        runCatching { postHog.onCounter(count, hasOrder) }
    }

    override fun flushQueue() {
        runCatching { appMetrica.flushQueue() }
        runCatching { postHog.flushQueue() }
        runCatching { myTracker.flushQueue() }
    }

    override fun trackOrder(order: OrderInfo) {
        runCatching { appMetrica.trackOrder(order) }
        runCatching { postHog.trackOrder(order) }
    }

    override fun trackEvent(event: AnalyticsEvent) {
        runCatching { appMetrica.trackEvent(event) }
        runCatching { postHog.trackEvent(event) }
        runCatching { myTracker.trackEvent(event) }
    }

    override fun trackError(identifier: AnalyticsEventType, message: String) {
        runCatching { appMetrica.trackError(identifier, message) }
        runCatching { postHog.trackError(identifier, message) }
    }

    /**
     * All three trackers get the same arguments, and a failure in AppMetrica's setUser still lets
     * PostHog and MyTracker set the user.
     */
    override fun setUser(accountId: Int, isTest: Boolean) {
        runCatching { appMetrica.setUser(accountId, isTest) }
        runCatching { postHog.setUser(accountId, isTest) }
        runCatching { myTracker.setUser(accountId, isTest) }
    }

    override fun clearUser() {
        runCatching { appMetrica.clearUser() }
        runCatching { postHog.clearUser() }
        runCatching { myTracker.clearUser() }
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
        runCatching { appMetrica.setNotificationsEnabled(enabled) }
        runCatching { postHog.setNotificationsEnabled(enabled) }
    }
}
