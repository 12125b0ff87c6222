package params

import analytics.AnalyticsKey

/** Collects an analytics event's parameters, key by key, for analytics.AnalyticsEvent. */
class AnalyticsParams {
    private val values = LinkedHashMap<AnalyticsKey, Any>()

    fun put(key: AnalyticsKey, value: Any): AnalyticsParams {
        values[key] = value
        return this
    }

    fun build(): Map<AnalyticsKey, Any> = values
}
