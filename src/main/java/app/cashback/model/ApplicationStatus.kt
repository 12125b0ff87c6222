package app.cashback.model

/**
 * Where a card application stands, as its status sheet shows it: none yet, ordered or on hold
 * (waiting for activation), the bank checking it, the card counted, or the bank declined it.
 */
enum class ApplicationStatus {
    NONE,
    ORDERED,
    HOLD,
    AWAITING_BANK,
    ISSUED,
    DECLINED,
}
