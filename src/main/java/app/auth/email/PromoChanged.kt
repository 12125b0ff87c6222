package app.auth.email

/**
 * Carries the raw promo field text, which onEvent filters and uppercases.
 */
data class PromoChanged(val value: String) : PromoEvent
