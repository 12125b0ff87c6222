package app.cashback.model

import kotlinx.serialization.Serializable
import java.time.OffsetDateTime

/**
 * Card applications that are still waiting for an answer ([pending], by offerId) and the time
 * each card product was ordered ([orderedSince], by offerId).
 */
@Serializable
data class CardApplicationLedger(
    val pending: Map<Int, PendingCardApplication> = emptyMap(),
    val orderedSince: Map<Int, Long /* ms */> = emptyMap()
) {
    /**
     * Pending applications that no card answers yet (Pending/Hold/Active, or Declined at or after sending)
     * and that were sent less than six hours before [now], sorted by send time.
     */
    fun selectRetryable(cards: List<CashbackCard>, now: Long): List<PendingCardApplication> {
        // Filtered once here so isCovered does not re-filter the cards for every pending
        // application.
        val live = cards.filter {
            it.cardStatus() in listOf(CardStatus.PENDING, CardStatus.HOLD, CardStatus.ACTIVE)
        }
        // Declined cards answer an application only if declined at or after its send time.
        val declined = cards.filter { it.cardStatus() == CardStatus.DECLINED }
        // Ties on sentAt are broken by offerId, so the order is always deterministic.
        return pending.values
            // 21 600 000 ms = six hours
            .filter { p -> !p.isCovered(live, declined) && now - p.sentAt < 21_600_000L }
            .sortedWith(compareBy<PendingCardApplication>({ it.sentAt }, { it.offerId }))
    }

    /** Have at least 60 days passed since this product was ordered? False if it was never ordered. */
    fun isCooldownElapsed(offerId: Int, now: Long): Boolean =
        orderedSince[offerId]?.let { now - it >= 5_184_000_000L } ?: false

    /** Was an application for [offerId] sent less than six hours before [now]? */
    fun hasRecentApplication(offerId: Int, now: Long): Boolean =
        pending[offerId]?.let { now - it.sentAt < 21_600_000L } ?: false

    companion object {
        /**
         * Whether a live card, or a card declined at or after [sentAt] (or with an unknown
         * decline time), already answers this [PendingCardApplication].
         */
        fun PendingCardApplication.isCovered(
            liveCards: List<CashbackCard>,
            declinedCards: List<CashbackCard>
        ): Boolean {
            // A live card with the same offerId covers the application whatever its timing.
            if (liveCards.any { it.offerId == offerId }) return true
            // Missing or unparsable declinedAt becomes Long.MAX_VALUE and always covers; a decline
            // before sending leaves the application retryable.
            return declinedCards.any { card ->
                card.offerId == offerId &&
                        (runCatching { card.declinedAt?.let(OffsetDateTime::parse)?.toInstant()?.toEpochMilli() }
                            .getOrNull() ?: Long.MAX_VALUE) >= sentAt
            }
        }
    }
}
