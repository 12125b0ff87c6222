package purchases.dto

import purchases.PurchasePayload

/** The stored form of a purchase payload and back; every field carries over as is. */
fun StoredPayloadDto.toPayload(): PurchasePayload = PurchasePayload(
    domain, orderId, amount, paymentState, deliveryState, positions, deliveredAt, orderRef, source,
    acquirerHost, currency, reportedOrderId, confirmAfter, finalCheck, finalCheckCompleted, transitSeenAt,
)

fun PurchasePayload.toPayloadDto(): StoredPayloadDto = StoredPayloadDto(
    domain, orderId, amount, paymentState, deliveryState, positions, deliveredAt, orderRef, source,
    acquirerHost, currency, reportedOrderId, confirmAfter, finalCheck, finalCheckCompleted, transitSeenAt,
)
