package analytics

import com.my.tracker.MyTracker

/**
 * The MyTracker side of the current session: the custom user id and plain events, whose
 * parameters MyTracker takes as strings.
 */
class MyTrackerSessionParams {
    @Volatile var customUserId: String? = null

    fun track(event: AnalyticsEvent) {
        MyTracker.trackEvent(event.name.value, event.parameters.mapValues { (_, value) -> value.toString() })
    }
}
