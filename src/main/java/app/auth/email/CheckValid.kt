/*
 * Wraps the PromoQuote returned when a promo code check succeeds.
 */
package app.auth.email

import app.signup.PromoQuote

data class CheckValid(val quote: PromoQuote) : PromoCheckResult
