package app.cashback.model

/**
 * How a card shows in the cards list (its hint and status label), from its offer status and
 * whether an application for it was sent a short while ago.
 */
enum class CardDisplayStatus {
    NONE,
    ORDERED,
    HOLD,
    CHECKING,
    ACTIVE,
    DECLINED;

    companion object {
        fun from(card: CashbackCard, recentApplication: Boolean): CardDisplayStatus = when (card.cardStatus()) {
            // A card the bank has not reported yet, but applied for just now, is being checked.
            CardStatus.UNKNOWN -> if (recentApplication) CHECKING else NONE
            CardStatus.PENDING -> ORDERED
            CardStatus.HOLD -> HOLD
            CardStatus.AWAITING_BANK -> CHECKING
            CardStatus.ACTIVE -> ACTIVE
            CardStatus.DECLINED -> DECLINED
        }
    }
}
