/*
 * Classifies a caught exception into a FailureReason from its type, HTTP status and server code.
 * codeSendFlow decides whether an ambiguous status means a bad code or a bad email. nowMs turns a
 * Retry-After delay into an absolute deadline.
 */
package auth

import app.network.ApiException
import app.network.ApiFailure

/** Maps a thrown request error to a FailureReason. Pure: code/status in, reason out. */
object AuthFailureMapper {
    fun fromException(
        e: Exception,
        codeSendFlow: Boolean,
        nowMs: Long,
    ): FailureReason {
        // The order matters: a non-ApiFailure counts as offline, and an ApiFailure that is not an
        // ApiException counts as a server error. Only an ApiException has a status and code to
        // read.
        if (e !is ApiFailure) return Offline
        if (e !is ApiException) return ServerError
        val code = e.code
        return when (e.statusCode) {
            400, 422 -> if (code != null) {
                when (code) {
                    "otp-invalid" -> InvalidCode
                    "otp-no-active-code" -> NoActiveCode
                    "otp-attempts-exceeded" -> AttemptsExceeded
                    else -> if (codeSendFlow) InvalidCode else InvalidEmail
                }
            } else if (codeSendFlow) InvalidCode else InvalidEmail
            // A 401 means a deleted account only outside the code-send flow.
            401 -> if (codeSendFlow) ServerError else AccountDeleted
            429 -> {
                // retryAfter is treated as seconds, so nowMs 10000 with retryAfter 30 gives waitMs
                // 40000. A null retryAfter gives a null waitMs, which forces RateLimited even when
                // the code is the cooldown code.
                val waitMs = e.retryAfter?.let { nowMs + it * 1000L }
                if (code == "otp-resend-cooldown" && waitMs != null) ResendCooldown(waitMs) else RateLimited(waitMs)
            }
            else -> ServerError
        }
    }
}
