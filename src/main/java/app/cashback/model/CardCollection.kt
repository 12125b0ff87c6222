package app.cashback.model

/** Card collection — contextual operations over the [cards] list. */
data class CardCollection(val cards: List<CashbackCard>) {
    /**
     * Matched case-insensitively; an empty list gives false.
     */
    val hasIssuedCard: Boolean
        get() = cards.any { it.status.equals("Issued", ignoreCase = true) }
}
