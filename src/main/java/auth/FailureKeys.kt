package auth

/**
 * The analytics label of a failure reason, as AuthErrors.reasonKey gives it; kept here so the
 * view models can use it while AuthErrors (with its screen lambdas) is still out of the build.
 */
fun failureKey(reason: FailureReason): String = when (reason) {
    InvalidEmail -> "invalid_email"
    InvalidCode -> "invalid_code"
    AttemptsExceeded -> "attempts_exceeded"
    NoActiveCode -> "no_active_code"
    AccountDeleted -> "account_deleted"
    is ResendCooldown -> "resend_cooldown"
    is RateLimited -> "rate_limited"
    Offline -> "offline"
    else -> "server"
}
