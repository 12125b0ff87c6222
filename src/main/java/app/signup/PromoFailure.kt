package app.signup

/** Why a promo code check failed. */
sealed interface PromoFailure

/** The backend refused the code; [reason] says why. */
data class PromoCodeFailure(val reason: PromoCodeReason) : PromoFailure

/** Too many checks; [resendAt] is when the next check is allowed, if known. */
data class RateLimitedFailure(val resendAt: Long?) : PromoFailure

data object OfflineFailure : PromoFailure

data object ServerFailure : PromoFailure

/** The backend's promo code error codes. */
enum class PromoCodeReason(val code: String) {
    NotFound("promo-code-not-found"),
    Expired("promo-code-expired"),
    NotStarted("promo-code-not-active-yet"),
    Exhausted("promo-code-usage-limit-exceeded"),
}
