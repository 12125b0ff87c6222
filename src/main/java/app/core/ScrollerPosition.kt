package app.core

import analytics.AnalyticsEvent
import analytics.AnalyticsSink

/**
 * One-slot holder the view-model factory hands out: [target] is the object it wraps (the analytics
 * sink, an API client, a store), set by the constructor or assigned after construction.
 */
class ScrollerPosition(@JvmField var target: Any?) {

    constructor() : this(null)

    /** The wrapped object; the same slot as [target]. */
    val delegate: Any?
        get() = target

    /** Sends [event] to the wrapped analytics sink. */
    fun track(event: AnalyticsEvent) {
        (target as AnalyticsSink).trackEvent(event)
    }

    /** Same as [track]. */
    fun send(event: AnalyticsEvent) {
        track(event)
    }
}
