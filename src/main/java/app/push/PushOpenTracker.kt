package app.push

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import app.notify.NotificationPayload

/**
 * Reports what became of an opened notification. The push-open routing (app/ui2/DispatchLambda
 * kind 12) sends the open itself through [analytics] and, once the link is routed, its outcome
 * ("opened", or "dropped_invalid" for a link that resolves to nothing) here.
 */
class PushOpenTracker(val analytics: AnalyticsSink) {

    fun reportOutcome(link: NotificationPayload, outcome: String) {
        // Kinds outside the known set are reported as "other", as in the open event.
        val kind = link.kind?.takeIf { it in NotificationPayload.KNOWN_KINDS } ?: "other"
        analytics.trackEvent(
            AnalyticsEvent(
                AnalyticsEventType.NOTIFICATION_OPEN_OUTCOME,
                mapOf(
                    AnalyticsKey.KIND to kind,
                    AnalyticsKey.LINK_TYPE to link.linkType(),
                    AnalyticsKey.OUTCOME to outcome,
                ),
            )
        )
    }
}
