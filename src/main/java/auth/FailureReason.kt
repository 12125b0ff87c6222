package auth

/** Why an email sign-in step failed; AuthErrors gives each reason its text. */
interface FailureReason

data object InvalidEmail : FailureReason

data object InvalidCode : FailureReason

data object AttemptsExceeded : FailureReason

data object NoActiveCode : FailureReason

data object AccountDeleted : FailureReason

/** Too many requests; [retryAt] is when a new try is allowed, if the server said. */
data class RateLimited(val retryAt: Long?) : FailureReason

data object Offline : FailureReason

data object ServerError : FailureReason
