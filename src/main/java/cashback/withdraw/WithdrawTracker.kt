package cashback.withdraw

import analytics.AnalyticsEvent

/**
 * The kind-17 branch of app/dispatch3/LambdaDispatcher (which stays out of the build: see README):
 * sends the withdraw screen's section events to its analytics.
 */
class WithdrawTracker(private val viewModel: CatalogViewModel) : (AnalyticsEvent) -> Unit {

    override fun invoke(event: AnalyticsEvent) {
        viewModel.settings.track(event)
    }
}
