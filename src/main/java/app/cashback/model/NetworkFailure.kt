package app.cashback.model

/** A claim that did not reach the server or got no usable answer. */
enum class NetworkFailure : Result {
    SESSION,
    OFFLINE,
    SERVER,
}
