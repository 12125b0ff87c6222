/*
 * Checks WbOrdersParser.parseWbOrders, which reads the JSON an orders-page scan produces. It
 * returns the paid order's id, amount, payment state and item count, the list of orders with their
 * statuses, and a purchase payload when the page shows a purchase. The last two arguments are an
 * amount and a payment method carried from earlier, which are used when the page gives none that
 * is usable. Malformed JSON or a scanError flag produces a result marked scanError instead of an
 * exception.
 */
package cashback.purchases

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import purchases.OrderStatus
import purchases.WbOrdersParser

class WbOrdersParserTest {
    // What the orders-page scanner reports for a paid Wildberries order.
    private val ordersPage = """
        {
          "orderId": "WB-1001",
          "payment": "paid",
          "amount": "2490.50",
          "purchased": true,
          "orderIdTrusted": true,
          "positions": 3,
          "orders": [
            {"orderId": "WB-1001", "status": "created"},
            {"orderId": "WB-0999", "status": "delivered", "deliveredAt": "2026-12-01"},
            {"orderId": "WB-0998", "status": "delivered", "deliveredAt": "not a date"},
            {"orderId": "bad|id", "status": "created"},
            {"status": "created"},
            "junk"
          ]
        }
    """.trimIndent()

    @Test
    fun paidOrderGivesPayloadAndOrderList() {
        // The payload's domain comes from this argument, not from the page JSON.
        val result = WbOrdersParser.parseWbOrders(ordersPage, "wildberries.ru", null, null)
        assertFalse(result.scanError)
        assertEquals("WB-1001", result.paidOrderId)
        assertEquals("WB-1001", result.trustedLateId)
        // BigDecimal equality also compares scale, so the parsed value must keep both decimals of
        // "2490.50".
        assertEquals(BigDecimal("2490.50"), result.scannedAmount)
        // The payment value comes back upper-cased: "paid" becomes "PAID".
        assertEquals("PAID", result.scannedPayment)
        assertEquals(3, result.scannedPositions)
        // Only three of the six list entries survive. The id containing a pipe, the entry without
        // an id and the bare string are dropped. The order with an unparseable deliveredAt is
        // kept, with that field set to null.
        assertEquals(
            listOf(
                OrderStatus("WB-1001", "CREATED", null, null),
                OrderStatus("WB-0999", "DELIVERED", "2026-12-01", null),
                OrderStatus("WB-0998", "DELIVERED", null, null),
            ),
            result.orders,
        )
        val payload = result.purchase!!
        assertEquals("wildberries.ru", payload.domain)
        assertEquals("WB-1001", payload.orderId)
        assertEquals("2490.50", payload.amount)
        assertEquals("PAID", payload.paymentState)
        assertEquals(3, payload.positions)
    }

    @Test
    fun carriedAmountAndCodFillInAndBadInputIsAScanError() {
        val page = """{"orderId":"WB-7","purchased":true,"amount":"0","cancelled":true,
            "orders":[{"orderId":"WB-7","status":"created"}]}"""
        // An amount of "0" gives no scanned amount, so the carried 990 becomes the payload amount
        // and the carried "COD" is reported as the scanned payment.
        val result = WbOrdersParser.parseWbOrders(page, "wildberries.ru", BigDecimal("990"), "COD")
        assertNull(result.scannedAmount)
        assertEquals("COD", result.scannedPayment)
        assertEquals("990", result.purchase!!.amount)
        // the cancelled top order replaces its own list entry
        assertEquals(listOf(OrderStatus("WB-7", "CANCELLED", null, null)), result.orders)

        // Input that is not JSON and an explicit scanError flag both end as a scan error.
        assertTrue(WbOrdersParser.parseWbOrders("not json", "wildberries.ru", null, null).scanError)
        assertTrue(WbOrdersParser.parseWbOrders("""{"scanError":true}""", "wildberries.ru", null, null).scanError)
        // over the 5 000 000 limit: no amount, no payload
        val tooBig = WbOrdersParser.parseWbOrders("""{"orderId":"1","purchased":true,"amount":"5000001"}""", "wildberries.ru", null, null)
        // With the amount refused and nothing carried in, no payload is built.
        assertNull(tooBig.purchase)
    }
}
