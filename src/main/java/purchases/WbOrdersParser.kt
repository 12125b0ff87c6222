/*
 * Turns the scanner's raw JSON object into a ScanResult by reading top-level fields, keeping only
 * values inside fixed sets or ranges, and filtering the orders array into OrderStatus entries.
 * Input that fails to parse, is not an object, or carries scanError true yields only an error
 * result. Values carried from an earlier step fill gaps: a carried COD can stand in for the
 * payment, and a carried amount for the amount. A purchase payload is attached only when the scan
 * reports a purchase with an in-range amount and an order id. The two helper functions parse their
 * input on their own and share no state.
 */
package purchases

import java.math.BigDecimal
import java.net.URI
import java.time.LocalDate
import json.JsonFields
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Разбор сырого JSON-ответа сканера заказов в [ScanResult].
 * Никакого ввода-вывода: только чтение полей и их проверка.
 */
object WbOrdersParser {

    fun parseWbOrders(raw: String, domain: String, carriedAmount: BigDecimal?, carriedPayment: String?): ScanResult {
        val obj = (runCatching { Json.parseToJsonElement(raw) }.getOrNull() as? JsonObject)
            ?: return ScanResult(scanError = true)
        if ((obj["scanError"] as? JsonPrimitive)?.booleanOrNull == true) return ScanResult(scanError = true)

        // A blank id or one containing '|' becomes null, while a longer id is cut to 64
        // characters; list entries over 64 are dropped instead.
        val topOrderId = JsonFields.stringOrNull("orderId", obj)?.takeIf { it.isNotBlank() && '|' !in it }?.take(64)
        val topPayment = JsonFields.stringOrNull("payment", obj)
            ?.uppercase()
            ?.takeIf { it in setOf("PAID", "COD", "UNKNOWN") }
        val topPaymentNegative = (obj["paymentNegative"] as? JsonPrimitive)?.booleanOrNull ?: false
        // Без отрицательного признака перенесённый COD заменяет отсутствующий или UNKNOWN способ оплаты.
        val derivedPayment =
            if (!topPaymentNegative && carriedPayment == "COD" && topPayment in setOf(null, "UNKNOWN")) "COD"
            else topPayment
        // Only a number in (0, 5000000] survives; "0", "5000001" or non-numeric text give null.
        val topAmountKop = JsonFields.stringOrNull("amount", obj)
            ?.toBigDecimalOrNull()
            ?.takeIf { it > BigDecimal.ZERO && it <= BigDecimal(5000000) }
        val topCheckoutPayMethod = JsonFields.stringOrNull("checkoutPayMethod", obj)
            ?.uppercase()
            ?.takeIf { it in setOf("COD", "ONLINE") }
        val purchased = (obj["purchased"] as? JsonPrimitive)?.booleanOrNull ?: false
        val orderIdTrusted = (obj["orderIdTrusted"] as? JsonPrimitive)?.booleanOrNull ?: false
        val onOrderPage = (obj["onOrderPage"] as? JsonPrimitive)?.booleanOrNull ?: false
        val topOrderPayment = JsonFields.stringOrNull("topOrderPayment", obj)
            ?.uppercase()
            ?.takeIf { it in setOf("PAID", "COD") }
        // Entries that are not objects, have an invalid id or lack a status are dropped;
        // deliveredAt survives only if LocalDate.parse accepts it, as in ISO yyyy-MM-dd form.
        val apiOrders = (obj["orders"] as? JsonArray)?.mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            val id = JsonFields.stringOrNull("orderId", o)
                ?.takeIf { it.isNotBlank() && it.length <= 64 && '|' !in it }
                ?: return@mapNotNull null
            val status = JsonFields.stringOrNull("status", o)?.uppercase() ?: return@mapNotNull null
            val deliveredAt = JsonFields.stringOrNull("deliveredAt", o)
                ?.takeIf { runCatching { LocalDate.parse(it) }.isSuccess }
            OrderStatus(id, status, deliveredAt, JsonFields.stringOrNull("reason", o))
        }.orEmpty().toMutableList()
        // Отменённый верхний заказ заменяет собственную запись в списке.
        if ((obj["cancelled"] as? JsonPrimitive)?.booleanOrNull == true && topOrderId != null) {
            // Any existing entry with the same id goes first, so the list ends with exactly one
            // CANCELLED record for it, placed last.
            apiOrders.removeAll { it.orderId == topOrderId }
            apiOrders.add(OrderStatus(topOrderId, "CANCELLED", null, null))
        }
        // This checks the raw topPayment, so a COD derived from the carried value never sets
        // paidOrderId.
        val holdOrderId = topOrderId.takeIf { topPayment == "PAID" }
        val pendingOrderId = topOrderId.takeIf { orderIdTrusted }
        val tail = (obj["onOrderHistory"] as? JsonPrimitive)?.booleanOrNull ?: false
        // Zero or negative positions become null.
        val pos = JsonFields.intOrNull("positions", obj)?.takeIf { it > 0 }
        val baseResult = ScanResult(
            scanError = false,
            domain = domain,
            orders = apiOrders,
            paidOrderId = holdOrderId,
            scannedAmount = topAmountKop,
            checkoutPayMethod = topCheckoutPayMethod,
            scannedPayment = derivedPayment,
            paymentNegative = topPaymentNegative,
            purchaseAttempt = purchased,
            trustedLateId = pendingOrderId,
            onOrderPage = onOrderPage,
            topOrderPayment = topOrderPayment,
            observedOrderId = topOrderId,
            onOrderHistory = tail,
            scannedPositions = pos,
            notOrdersPage = (obj["notOrdersPage"] as? JsonPrimitive)?.booleanOrNull ?: false,
        )

        // Завершённая покупка с допустимой суммой и номером заказа несёт payload.
        val amountKop = topAmountKop ?: carriedAmount
        // The range is checked again because carriedAmount is not filtered; for example, a top
        // amount of "0" with a carried 1500 gives a payload amount of 1500.
        if (purchased && amountKop != null && amountKop > BigDecimal.ZERO &&
            amountKop <= BigDecimal(5000000) && topOrderId != null) {
            // toPlainString avoids exponent notation, so 1.5E+3 is stored as "1500".
            val payload = PurchasePayload(
                domain, topOrderId, amountKop.toPlainString(), derivedPayment,
                positions = JsonFields.intOrNull("positions", obj)?.takeIf { it > 0 },
            )
            return baseResult.copy(purchase = payload)
        }
        return baseResult
    }

    /** Путь URL нижним регистром без хвостового слэша; null без хоста или при ошибке разбора. */
    fun extractPath(url: String): String? = runCatching {
        URI(url).takeIf { it.host != null }?.path?.lowercase()?.removeSuffix("/")
    }.getOrNull()

    /**
     * true, если `orders` — массив, все элементы которого объекты (пустой массив тоже подходит);
     * при ошибке разбора — false.
     */
    fun areOrdersObjects(raw: String): Boolean = runCatching {
        // A missing key, a non-array value or unparsable text all lead to false.
        val arr = (Json.parseToJsonElement(raw) as? JsonObject)?.get("orders") as? JsonArray
        arr != null && (arr.isEmpty() || arr.all { it is JsonObject })
    }.getOrDefault(false)
}
