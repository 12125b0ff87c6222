package app.cashback.model

/** First-purchase bonus notice: waiting for the lifetime cap, or credited. */
enum class CashbackStatus {
    AWAITING_CAP,
    CREDITED,
}
