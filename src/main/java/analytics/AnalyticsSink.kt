package analytics

/**
 * A destination for analytics events. Adapters that do not handle orders
 * or errors keep the no-op defaults.
 */
interface AnalyticsSink {
    fun trackOrder(order: OrderInfo) {}
    /**
     * The only member without a default, so every sink must handle plain events.
     */
    fun trackEvent(event: AnalyticsEvent)
    fun trackError(identifier: AnalyticsEventType, message: String) {}
}
