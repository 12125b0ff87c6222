package model

/** The session the backend opened for [accountId]. */
data class Session(
    val accountId: Int,
    val isAnonymous: Boolean,
)
