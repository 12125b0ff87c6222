/*
 * Wraps an ApiClient with user-facing calls that build JSON bodies and POST them to fixed paths.
 * Promo-code sign-in is the only call that reads a response: it decodes the result into
 * PromoQuoteDto and turns every missing, undecodable or unusable result into EmptyBodyException.
 * Push token registration and unregistration send their body and expect status 204. scheduleDelay
 * passes this instance to a DelayTask, which makes its own calls through it.
 */
package app.api

import session.PromoQuoteDto
import app.signup.PromoQuote
import app.network.ApiClient
import app.network.EmptyBodyException
import app.notify.PushRegistration
import app.tasks.DelayTask
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

// Every kind uses the same client; the kind selects no other behaviour.
class UserApi(
    val api: ApiClient,
    kind: Int,
) {
    suspend fun signInWithPromoCode(promoCode: String): PromoQuote {
        val body = buildJsonObject {
            put("promoCode", promoCode)
        }
        // A null result from sendRequest becomes EmptyBodyException, the same error as a bad body.
        val raw = api.sendRequest(
            path = "/v1/users/signin/promo-code",
            method = "POST",
            body = body,
            expectedStatus = null,
        ) ?: throw EmptyBodyException()
        // Both decoding failures are mapped to EmptyBodyException, so callers handle one exception
        // type for any unusable response.
        val dto = try {
            api.jsonDecoder.decodeFromJsonElement(PromoQuoteDto.serializer(), raw)
        } catch (e: SerializationException) {
            throw EmptyBodyException()
        } catch (e: IllegalArgumentException) {
            throw EmptyBodyException()
        }
        // Only a non-string primitive is accepted as the amount.
        val amount = dto.amount.takeIf { !it.isString }
            ?.contentOrNull
            ?.toBigDecimalOrNull()
            ?: throw EmptyBodyException()
        return PromoQuote(amount = amount, tariffCode = dto.code)
    }

    /**
     * Registers the device's FCM push token with the backend.
     */
    suspend fun registerPushToken(registration: PushRegistration) {
        val body = buildJsonObject {
            put("token", registration.token)
            // The provider is always sent as "fcm"; the other fields come from the registration.
            put("provider", "fcm")
            put("deviceId", registration.deviceId)
            put("notificationsAllowed", registration.notificationsAllowed)
            put("appVersion", registration.appVersion)
        }
        api.sendRequest(
            path = "/v1/push/tokens",
            method = "POST",
            body = body,
            expectedStatus = 204,
        )
    }

    suspend fun scheduleDelay(request: DelayTask) {
        // Bounded by a ten-second timeout; errors other than cancellation are ignored.
        try {
            // On timeout the block returns null, and the result is discarded either way.
            withTimeoutOrNull(10_000L) {
                request.send(this@UserApi)
            }
        } catch (e: CancellationException) {
            // Rethrowing cancellation lets the caller's coroutine cancel normally instead of the
            // catch-all swallowing it.
            throw e
        } catch (e: Exception) {
        }
    }

    /**
     * Only the token is sent; nothing is read back beyond the expected 204 status.
     */
    suspend fun unregisterPushToken(token: String) {
        val body = buildJsonObject {
            put("token", token)
        }
        api.sendRequest(
            path = "/v1/push/tokens/unregister",
            method = "POST",
            body = body,
            expectedStatus = 204,
        )
    }
}
