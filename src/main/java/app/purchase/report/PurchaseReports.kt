/*
 * Turns a purchase payload and its report outcome into a PURCHASE_REPORT_FINISHED analytics event,
 * mapping free-form values onto small fixed vocabularies. buildPurchaseReport classifies the
 * outcome, maps the delivery state through toDeliveryStateKey and looks up the shop name from the
 * payload's domain. The normalize functions lowercase their input and return "other" for anything
 * outside their sets. The object holds only immutable sets, so calls need no ordering.
 */
package app.purchase.report

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import analytics.ShopInfo
import purchases.OutcomeKind
import purchases.PurchasePayload
import purchases.ReportOutcome

object PurchaseReports {
    val REASON_CODES = setOf(
        "below_min",
        "above_max",
        "zero_cashback",
        "lifetime_cap_exceeded",
        "order_returned",
        "delivery_not_confirmed",
        "fraud_account_too_young",
        "fraud_too_many_per_day",
        "unknown_order"
    )

    private val PAGE_TYPES = setOf(
        "marketplace_page",
        "payment_success",
        "universal",
        "marketplace_api",
        "subframe_payment"
    )

    private val PAYMENT_METHODS = setOf(
        "unknown",
        "cod",
        "paid"
    )

    /**
     * Matching is exact and case-sensitive, unlike the normalize functions, so "Delivered" yields
     * "unknown".
     */
    fun toDeliveryStateKey(payload: PurchasePayload): String = when (payload.deliveryState) {
        "DELIVERED" -> "delivered"
        "RETURNED" -> "returned"
        "AWAITING_DELIVERY" -> "awaiting_delivery"
        else -> "unknown"
    }

    fun normalizePageType(s: String): String {
        val normalized = s.lowercase()
        // Lowercasing first lets "Universal" match as "universal", while "checkout" becomes
        // "other".
        return if (normalized in PAGE_TYPES) {
            normalized
        } else {
            "other"
        }
    }

    fun normalizePaymentMethod(s: String?): String {
        // Null is reported as "missing", kept apart from "other" for unrecognized values.
        if (s == null) {
            return "missing"
        }
        val normalized = s.lowercase()
        return if (normalized in PAYMENT_METHODS) {
            normalized
        } else {
            "other"
        }
    }

    fun buildPurchaseReport(payload: PurchasePayload, outcome: ReportOutcome, s: String?): AnalyticsEvent {
        val params = buildMap {
            // Branch order matters: a deferred duplicate reports "deferred", and a rejected
            // duplicate reports "dropped"; "duplicate" appears only for otherwise accepted
            // outcomes.
            val outcomeValue = when {
                outcome.kind == OutcomeKind.DEFERRED -> "deferred"
                outcome.kind == OutcomeKind.REJECTED || outcome.kind == OutcomeKind.NOT_CREATED -> "dropped"
                outcome.duplicate -> "duplicate"
                else -> "accepted"
            }
            put(AnalyticsKey.OUTCOME, outcomeValue)
            put(AnalyticsKey.DELIVERY_STATE, toDeliveryStateKey(payload))
            // Reason and shop keys are left out entirely when absent rather than stored as null.
            if (s != null) {
                put(AnalyticsKey.REASON, s)
            }
            val shopName = findShopName(payload)
            if (shopName != null) {
                put(AnalyticsKey.SHOP, shopName)
            }
            put(AnalyticsKey.ORDER_REF, payload.orderRef)
        }
        return AnalyticsEvent(AnalyticsEventType.PURCHASE_REPORT_FINISHED, params)
    }

    fun findShopName(payload: PurchasePayload): String? {
        // Returns null when ShopInfo has no entry for the domain.
        return ShopInfo.forDomain(payload.domain)?.name
    }
}
