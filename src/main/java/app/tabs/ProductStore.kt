package app.tabs

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.ScreenName
import app.cashback.model.CashbackSection
import app.cashback.model.CashbackState
import app.cashback.model.LoadStatus

/**
 * Screen-section analytics of a cashback screen: [product] is the screen, [tabs] the data sections
 * it shows. Each [update] (a refresh or a forced reload of the screen) reports one screen_view event
 * through [onTrack], with whether any of the screen's sections had content and the first failure
 * among them.
 */
class ProductStore(
    private val product: ScreenName,
    private val tabs: List<CashbackSection>,
    private val onTrack: (AnalyticsEvent) -> Unit,
) {

    /** Reports the screen with the state of its sections in [data]; [forced] marks a forced reload. */
    fun update(data: CashbackState, forced: Boolean) {
        val loads = tabs.mapNotNull { data.loads[it] }
        // A section counts as having content when it was loaded fresh or from the cache.
        val hadContent = loads.any { it.status != LoadStatus.ERROR }
        val failure = loads.firstOrNull { it.failure != null }?.failure
        val params = linkedMapOf<AnalyticsKey, Any>(
            AnalyticsKey.SCREEN_NAME to product.value,
            AnalyticsKey.HAD_CONTENT to hadContent,
            AnalyticsKey.IS_RETRY to forced,
        )
        if (failure != null) params[AnalyticsKey.REASON] = failure.name.lowercase()
        onTrack(AnalyticsEvent(AnalyticsEventType.SCREEN_VIEW, params))
    }

    /** Same as [update]. */
    fun load(data: CashbackState, forced: Boolean) {
        update(data, forced)
    }
}
