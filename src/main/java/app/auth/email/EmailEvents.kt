package app.auth.email

/** Input from the email field. */
interface EmailEvent

/** Input from the promo code field. */
interface PromoEvent

/** The promo section's check state: hidden, idle, checking, or a result (CheckValid, CheckFailed). */
interface PromoCheckResult

data object PromoPhaseHidden : PromoCheckResult

data object PromoPhaseIdle : PromoCheckResult

data object PromoPhaseChecking : PromoCheckResult
