package model

/** An email sign-in waiting for its code: the code length and when a new code may be asked for. */
data class PendingVerification(
    val codeLength: Int,
    val newCodeCanBeRequestedAt: Long,
    val email: String,
    val promoCode: String? = null,
)
