/*
 * Checks how PurchaseReports turns a PurchasePayload and a ReportOutcome into a
 * PURCHASE_REPORT_FINISHED analytics event, and how its normalizers fold free-form strings into
 * fixed lowercase values. One shared payload feeds every call. The third argument of
 * buildPurchaseReport becomes the reason parameter and may be null.
 */
package cashback.purchases

import analytics.AnalyticsEventType
import app.purchase.report.PurchaseReports
import org.junit.Assert.assertEquals
import org.junit.Test
import purchases.OutcomeKind
import purchases.PurchasePayload
import purchases.ReportOutcome

class PurchaseReportsTest {
    /**
     * Every assertion below reads its delivery state, order reference and shop name back from this
     * one payload.
     */
    private val payload = PurchasePayload(
        domain = "www.wildberries.ru",
        orderId = "WB-1",
        amount = "990",
        deliveryState = "AWAITING_DELIVERY",
        orderRef = "ref-1",
    )

    @Test
    fun reportEventCarriesOutcomeDeliveryStateShopAndReason() {
        // REJECTED is reported under the outcome name "dropped", not under its own kind name.
        val event = PurchaseReports.buildPurchaseReport(payload, ReportOutcome(OutcomeKind.REJECTED), "below_min")
        assertEquals(AnalyticsEventType.PURCHASE_REPORT_FINISHED, event.name)
        assertEquals("dropped", event.parameters["outcome"])
        assertEquals("awaiting_delivery", event.parameters["delivery_state"])
        assertEquals("below_min", event.parameters["reason"])
        assertEquals("ref-1", event.parameters["order_ref"])
        // The shop value is compared with the result of findShopName itself, so the test pins the
        // wiring rather than a particular shop string.
        assertEquals(PurchaseReports.findShopName(payload), event.parameters["shop"])

        assertEquals("deferred", PurchaseReports.buildPurchaseReport(payload, ReportOutcome.DEFERRED, null).parameters["outcome"])
        // The duplicate flag outranks the kind: a DELIVERED outcome marked duplicate reports
        // "duplicate", while plain DELIVERED below reports "accepted".
        val duplicate = ReportOutcome(OutcomeKind.DELIVERED, duplicate = true)
        assertEquals("duplicate", PurchaseReports.buildPurchaseReport(payload, duplicate, null).parameters["outcome"])
        assertEquals("accepted", PurchaseReports.buildPurchaseReport(payload, ReportOutcome.DELIVERED, null).parameters["outcome"])
    }

    @Test
    fun freeFormValuesAreFoldedIntoFixedSets() {
        assertEquals("cod", PurchaseReports.normalizePaymentMethod("COD"))
        assertEquals("other", PurchaseReports.normalizePaymentMethod("card"))
        assertEquals("missing", PurchaseReports.normalizePaymentMethod(null))
        assertEquals("payment_success", PurchaseReports.normalizePageType("PAYMENT_SUCCESS"))
        assertEquals("other", PurchaseReports.normalizePageType("checkout"))
        // A state outside the recognised set, here lowercase "delivered", is reported as "unknown"
        // rather than passed through.
        assertEquals("unknown", PurchaseReports.toDeliveryStateKey(payload.copy(deliveryState = "delivered")))
    }
}
