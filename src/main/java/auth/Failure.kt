package auth

/** A request failed. Carries why; the reason is mapped to a localized string elsewhere. */
data class Failure(val reason: FailureReason)
