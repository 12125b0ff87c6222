package app.webview

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.ShopInfo
import app.cashback.model.KnownApp
import app.cashback.model.MarketplaceConnectionConfirmation
import app.celebration.RefreshMode

/**
 * The kind-0 branch of app/webview/PageLoadCoroutine (which stays out of the build: see README):
 * a marketplace the tracker detected is confirmed as connected, reported and celebrated.
 */
class ShopConnectedTask(
    private val owner: ShoppingWebTracker,
    private val app: KnownApp,
    private val urlPath: String,
) {
    suspend fun invokeSuspend(): Any? {
        // A null confirmation means nothing new was connected, so no analytics event or
        // overlay is produced.
        val confirmation = owner.firstTaskRepository.repository.confirm(app, urlPath) as MarketplaceConnectionConfirmation?
            ?: return Unit
        val shouldFireConfirmation = confirmation.reachedTarget
        val connectionCount = confirmation.connectedCount
        owner.analytics.trackEvent(AnalyticsEvent(
            AnalyticsEvent2.MARKETPLACE_CONNECTED,
            mapOf(
                AnalyticsKey.SHOP to requireNotNull(ShopInfo.fromKey(confirmation.shop.host)).id,
                AnalyticsKey.CONNECTED_COUNT to connectionCount,
                AnalyticsKey.REACHED_TARGET to shouldFireConfirmation
            )
        ))
        // Exhaustive over KnownApp, so adding an app fails to compile until it gets a
        // display name.
        val marketplaceName = when (app) {
            KnownApp.OZON -> "Ozon"
            KnownApp.WB -> "Wildberries"
            KnownApp.YA_MARKET -> "Яндекс Маркет"
            KnownApp.LAMODA -> "Lamoda"
        }
        // The full overlay appears only once the connection target is reached; earlier
        // connections get the light one.
        val overlayStage = if (shouldFireConfirmation) RefreshMode.FULL else RefreshMode.LIGHT
        owner.celebration.celebrate(overlayStage, "$marketplaceName подключён")
        return Unit
    }
}
