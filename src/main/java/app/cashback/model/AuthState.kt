package app.cashback.model

/** Why a section failed to load. */
enum class AuthState {
    NEEDS_AUTH,
    OFFLINE,
    SERVER,
}
