package app.cashback.model

/** Card status read off an offer's status string (see [CashbackCard.cardStatus]). */
enum class CardStatus {
    UNKNOWN,
    PENDING,
    HOLD,
    AWAITING_BANK,
    ACTIVE,
    DECLINED,
}
