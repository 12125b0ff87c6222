/*
 * Wraps the PromoFailure from a promo code check that did not succeed.
 */
package app.auth.email

import app.signup.PromoFailure

data class CheckFailed(val failure: PromoFailure) : PromoCheckResult
