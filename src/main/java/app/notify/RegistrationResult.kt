package app.notify

/** Outcome of one push-token delivery through [TokenCache]. */
enum class RegistrationResult { DELIVERED, SKIPPED, STALE, FAILED }

typealias DeliveryResult = RegistrationResult

/** The last registration sent to the backend and when it was sent. */
data class StoredRegistration(
    val registration: PushRegistration,
    val sentAtMillis: Long,
)
