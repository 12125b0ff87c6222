/*
 * Reports purchases to the backend through AuthRepository, always calling session.currentUser()
 * first. checkInTransit posts a domain and orderId body and reduces the outcome to a boolean.
 * submitPurchase encodes the payload, posts it, and maps HTTP errors and the parsed response to a
 * ReportOutcome. retryableCodes decides which 4xx errors are rethrown instead of becoming a
 * rejection.
 */
package app.purchase

import app.network.ApiException
import app.network.EmptyBodyException
import session.AuthRepository
import codec.PurchasePayloadCodec
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import purchases.OutcomeKind
import purchases.PurchasePayload
import purchases.ReportOutcome
import session.SessionRepository
import java.util.concurrent.CancellationException

class PurchaseRepository(
    val session: SessionRepository,
    val backend: AuthRepository,
) {

    /**
     * Сообщает серверу о заказе (domain, orderId), который сейчас в пути.
     *
     * Возвращает true, если сервер принял заявку, и false при любой ошибке,
     * кроме отмены корутины.
     */
    suspend fun checkInTransit(domain: String, orderId: String): Boolean {
        return try {
            // If this throws, the generic catch below returns false and no request is sent.
            session.currentUser()
            val body = buildJsonObject {
                put("domain", domain)
                put("orderId", orderId)
            }
            backend.sendRequest("/v1/purchases/in-transit", body)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Отправляет покупку на сервер. 409 считается доставкой; прочие 4xx,
     * кроме повторяемых кодов, — отказом; остальные ошибки пробрасываются.
     */
    suspend fun submitPurchase(payload: PurchasePayload): ReportOutcome {
        // This call is outside the try, so a failure here propagates instead of becoming an
        // outcome.
        session.currentUser()
        val response = try {
            val body = PurchasePayloadCodec.toJson(payload)
            backend.postData("/v1/purchases", body)
        } catch (e: ApiException) {
            // A conflict counts as delivered and keeps the server's error id.
            return when (e.statusCode) {
                409 -> ReportOutcome(
                    kind = OutcomeKind.DELIVERED,
                    backendErrorId = e.serverMessage,
                )

                in 400..499 -> {
                    // For example, 429 is in both ranges and is rethrown, 404 becomes REJECTED
                    // with the server message, and 500 reaches the else branch and is thrown.
                    if (e.statusCode in retryableCodes) throw e
                    ReportOutcome(
                        kind = OutcomeKind.REJECTED,
                        backendErrorId = e.serverMessage,
                    )
                }

                else -> throw e
            }
        } catch (e: EmptyBodyException) {
            // An empty response body counts as delivered without any parsing.
            return ReportOutcome.DELIVERED
        }
        // Parse failures other than EmptyBodyException propagate to the caller.
        val parsed = try {
            PurchasePayloadCodec.parseResponse(response)
        } catch (e: EmptyBodyException) {
            return ReportOutcome.DELIVERED
        }
        // Read directly from the raw JSON, separately from parsed.status; it is null when the
        // response is not an object, the key is missing, or the value is JSON null.
        val rawStatus = ((response as? JsonObject)?.get("status") as? JsonPrimitive)?.contentOrNull
        // Delivery depends only on purchaseId: a response without one is NOT_CREATED even when a
        // status is present.
        return ReportOutcome(
            kind = if (parsed.purchaseId != null) OutcomeKind.DELIVERED else OutcomeKind.NOT_CREATED,
            status = parsed.status,
            confirmAfter = parsed.confirmAfter,
            finalCheck = parsed.finalCheck,
            firstPurchaseBonus = parsed.firstPurchaseBonus,
            purchaseId = parsed.purchaseId,
            cashbackAmount = parsed.cashbackAmount,
            ratePercent = parsed.ratePercent,
            declineReason = parsed.declineReason,
            analyticsStatus = rawStatus,
        )
    }

    companion object {
        /**
         * 409 is not listed because it is handled before the 4xx range check.
         */
        val retryableCodes = setOf(401, 403, 408, 429)
    }
}
