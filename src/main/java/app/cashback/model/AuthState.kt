package app.cashback.model

/** Why a section failed to load; the error card reads its texts by this order (offline, expired, failed). */
enum class AuthState {
    OFFLINE,
    NEEDS_AUTH,
    SERVER,
}
