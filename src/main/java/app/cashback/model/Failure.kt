package app.cashback.model

/** A claim the server refused. */
enum class Failure : Result {
    NEEDS_AUTH,
    ALREADY_CLAIMED,
    FORBIDDEN,
    NO_AMOUNT,
}
