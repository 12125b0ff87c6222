package app.auth.email

import auth.Failure

/**
 * Screen state; promoPhase holds the latest published promo check result.
 */
data class EmailUiState(
    val email: String,
    val invalid: Boolean,
    val busy: Boolean,
    val error: Failure?,
    val resendAt: Long,
    val canEnterCode: Boolean,
    val promoExpanded: Boolean,
    val promoText: String,
    val promoPhase: PromoCheckResult,
    /** The resend cooldown of the e-mail step, in seconds, and whether it was skipped. */
    val cooldownSeconds: Int = 0,
    val cooldownSkipped: Boolean = false,
)
