package notifications

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import analytics.analyticsValue
import app.notify.NotificationStatus

/**
 * Reports the notification permission flow to [tracker]; [kind] tells the screen that owns it
 * (0 the notification settings and main activity, 1 onboarding).
 */
class NotificationLogger(val tracker: AnalyticsSink, val kind: Int) {

    /** The status after the system prompt was answered, with where the prompt was opened. */
    fun logResult(status: NotificationStatus, entryPoint: String) {
        tracker.trackEvent(
            AnalyticsEvent(
                AnalyticsEventType.NOTIFICATION_PERMISSION_ANSWERED,
                mapOf(AnalyticsKey.STATUS to analyticsValue(status), AnalyticsKey.ENTRY_POINT to entryPoint),
            )
        )
    }
}
