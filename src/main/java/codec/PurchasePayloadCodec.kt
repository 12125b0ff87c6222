/*
 * Converts between the purchase report model and JSON. toJson builds the request body field by
 * field. parseResponse reads the reply leniently into a PurchaseReceipt, turning missing or
 * mistyped fields into null or a default instead of failing. Only a body that is not a JSON object
 * throws.
 */
package codec

import app.network.EmptyBodyException
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import purchases.PurchasePayload
import purchases.dto.PurchaseReceipt

/** The purchase report as POST /v1/purchases takes it, and the receipt it answers with. */
object PurchasePayloadCodec {

    /** The payload's report fields; unset optional fields are left out. */
    fun toJson(payload: PurchasePayload): JsonObject = buildJsonObject {
        put("domain", payload.domain)
        put("orderId", payload.orderId)
        put("amount", payload.amount)
        put("currency", payload.currency)
        put("source", payload.source)
        put("orderRef", payload.orderRef)
        // Optional fields are put only when non-null, so the request leaves them out instead of
        // sending JSON null.
        payload.paymentState?.let { put("paymentState", it) }
        payload.deliveryState?.let { put("deliveryState", it) }
        payload.positions?.let { put("positions", it) }
        payload.deliveredAt?.let { put("deliveredAt", it) }
        payload.acquirerHost?.let { put("acquirerHost", it) }
        payload.reportedOrderId?.let { put("reportedOrderId", it) }
        payload.finalCheck?.let { put("finalCheck", it) }
    }

    /** The receipt; a body that is not an object counts as empty. */
    fun parseResponse(response: JsonElement?): PurchaseReceipt {
        val body = response as? JsonObject ?: throw EmptyBodyException()
        // JsonNull is itself a JsonPrimitive, so it is filtered out here; numbers pass as their
        // literal text, so 12.5 and "12.5" both read as 12.5.
        fun text(name: String) = (body[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
        // Text that is not a number, such as "n/a", gives null rather than throwing.
        fun decimal(name: String) = text(name)?.toBigDecimalOrNull()
        // Defaults keep the receipt usable: a missing status becomes an empty string, and a
        // missing or unparseable cashbackAmount becomes zero. A confirmAfter that is not an ISO
        // offset date-time becomes null instead of failing the parse.
        return PurchaseReceipt(
            purchaseId = (body["purchaseId"] as? JsonPrimitive)?.longOrNull,
            status = text("status").orEmpty(),
            ratePercent = decimal("ratePercent"),
            cashbackAmount = decimal("cashbackAmount") ?: BigDecimal.ZERO,
            declineReason = text("declineReason"),
            firstPurchaseBonus = decimal("firstPurchaseBonus"),
            confirmAfter = text("confirmAfter")?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() },
            finalCheck = (body["finalCheck"] as? JsonPrimitive)?.booleanOrNull,
        )
    }
}
