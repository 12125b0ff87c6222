/*
 * Turns purchase lifecycle events and order-wait events into analytics events. Each method picks
 * the event name from the event's subtype, then adds the shop key when a shop is found, then adds
 * subtype-specific keys before building the parameters. Purchase events get the shop name from
 * their payload through PurchaseReports. Order-wait events carry only a domain and look it up in
 * ShopInfo.
 */
package app.purchase

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.ShopInfo
import app.purchase.report.PurchaseReports
import params.AnalyticsParams
import purchases.Completed
import purchases.DeliveryConfirmed
import purchases.Expired
import purchases.OrderWaitEvent
import purchases.PurchaseEvent
import purchases.Started
import purchases.TrackingCancelled
import purchases.TrackingExpired
import purchases.TrackingStarted
import purchases.UnpaidRedeemed
import purchases.UnpaidStashed

private class PurchaseEventTracker(
    private val repository: PurchaseReportSync
) {

    /**
     * Any event gets SHOP when PurchaseReports finds a shop name for its payload. The second block
     * then adds keys by subtype; for example, TrackingExpired adds ORDER_REF and WAITED_WEEKS.
     */
    suspend fun track(event: PurchaseEvent) {
        repository.analytics.trackEvent(
            event = AnalyticsEvent(
                name = when (event) {
                    is UnpaidStashed -> AnalyticsEvent2.PURCHASE_UNPAID_STASHED
                    is UnpaidRedeemed -> AnalyticsEvent2.PURCHASE_UNPAID_REDEEMED
                    is TrackingStarted -> AnalyticsEvent2.PURCHASE_TRACKING_STARTED
                    is DeliveryConfirmed -> AnalyticsEvent2.PURCHASE_DELIVERY_CONFIRMED
                    is TrackingCancelled -> AnalyticsEvent2.PURCHASE_TRACKING_CANCELLED
                    is TrackingExpired -> AnalyticsEvent2.PURCHASE_TRACKING_EXPIRED
                },
                parameters = AnalyticsParams()
                    .also { params ->
                        val shop = PurchaseReports.findShopName(event.payload)
                        if (shop != null) {
                            params.put(AnalyticsKey.SHOP, shop)
                        }
                    }
                    .also { params ->
                        when (event) {
                            is UnpaidStashed -> {
                                // Of the shown subtypes, only stashed unpaid events report the
                                // normalized payment state.
                                params.put(
                                    AnalyticsKey.PAYMENT_STATE,
                                    PurchaseReports.normalizePaymentMethod(event.payload.paymentState)
                                )
                            }
                            is UnpaidRedeemed -> {
                            }
                            is TrackingStarted -> {
                                // UnpaidRedeemed adds nothing beyond the shop key, while a started
                                // tracking adds just the order reference.
                                params.put(AnalyticsKey.ORDER_REF, event.payload.orderRef)
                            }
                            is DeliveryConfirmed -> {
                                // The delivery's partial flag is reported together with the order
                                // reference.
                                params
                                    .put(AnalyticsKey.ORDER_REF, event.payload.orderRef)
                                    .put(AnalyticsKey.IS_PARTIAL, event.isPartial)
                            }
                            is TrackingCancelled -> {
                                // A cancellation also records whether the server was notified and
                                // a delivery-state key derived from the payload.
                                params
                                    .put(AnalyticsKey.ORDER_REF, event.payload.orderRef)
                                    .put(AnalyticsKey.WAS_SERVER_NOTIFIED, event.wasServerNotified)
                                    .put(
                                        AnalyticsKey.DELIVERY_STATE,
                                        PurchaseReports.toDeliveryStateKey(event.payload)
                                    )
                            }
                            is TrackingExpired -> {
                                // The number of weeks waited is copied from the event unchanged.
                                params
                                    .put(AnalyticsKey.ORDER_REF, event.payload.orderRef)
                                    .put(AnalyticsKey.WAITED_WEEKS, event.waitedWeeks)
                            }
                        }
                    }
                    .build()
            )
        )
    }

    /**
     * Order-wait events are keyed by domain, not by a payload. Only Completed adds ORDER_REF;
     * Started and Expired carry just the shop when one is found.
     */
    suspend fun trackOrderWait(event: OrderWaitEvent) {
        repository.analytics.trackEvent(
            event = AnalyticsEvent(
                name = when (event) {
                    is Started -> AnalyticsEvent2.PURCHASE_ORDER_WAIT_STARTED
                    is Completed -> AnalyticsEvent2.PURCHASE_ORDER_WAIT_COMPLETED
                    is Expired -> AnalyticsEvent2.PURCHASE_ORDER_WAIT_EXPIRED
                },
                parameters = AnalyticsParams()
                    .also { params ->
                        val shop = ShopInfo.lookup(event.domain)
                        // Only the shop's name is stored under SHOP, matching the name value that
                        // track puts under the same key.
                        if (shop != null) {
                            params.put(AnalyticsKey.SHOP, shop.name)
                        }
                    }
                    .also { params ->
                        when (event) {
                            is Started -> Unit
                            is Completed -> {
                                params.put(AnalyticsKey.ORDER_REF, event.orderRef)
                            }
                            is Expired -> Unit
                        }
                    }
                    .build()
            )
        )
    }
}
