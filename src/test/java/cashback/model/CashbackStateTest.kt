/*
 * Checks how CashbackState merges cards and pending card applications into visibleOperations, and
 * how KnownApp recognises marketplaces. The expected order is live cards, then applications no
 * card answers yet, then declined cards. A pending entry whose offer id already has a card is
 * dropped, as is one older than six hours. A card with an unknown status is not shown, and a
 * declined card listed in hiddenDeclinedCards disappears.
 */
package cashback.model

import app.cashback.model.CardApplicationLedger
import app.cashback.model.CardCollection
import app.cashback.model.CardStatus
import app.cashback.model.CashbackCard
import app.cashback.model.CashbackState
import app.cashback.model.KnownApp
import app.cashback.model.PendingCardApplication
import org.junit.Assert.assertEquals
import org.junit.Test

class CashbackStateTest {
    /**
     * Fixed clock in milliseconds, passed as cardApplicationsNow, so the ages of the pending
     * entries are exact.
     */
    private val now = 1_800_000_000_000L

    @Test
    fun cardsListShowsLiveCardsThenUnansweredApplicationsThenDeclinedOnes() {
        val cards = listOf(
            CashbackCard(1, "Issued", "Альфа-Банк", null, null, null),
            CashbackCard(2, "Ordered", "ОТП Банк", "Hold", null, null),
            CashbackCard(3, "Declined", "ВТБ", null, null, "2026-10-01T10:00:00Z"),
            CashbackCard(4, "Declined", "Сбер", null, null, "2026-09-01T10:00:00Z"),
            CashbackCard(5, "Strange", "?", null, null, null),
        )
        val ledger = CardApplicationLedger(
            pending = mapOf(
                // sent an hour ago, nothing answers it yet: shown as waiting for the bank
                7 to PendingCardApplication(7, now - 3_600_000L, title = "Т-Банк"),
                // answered by the live card 1
                1 to PendingCardApplication(1, now - 3_600_000L),
                // older than six hours: dropped
                8 to PendingCardApplication(8, now - 7 * 3_600_000L),
            ),
        )
        val state = CashbackState(
            cards = CardCollection(cards),
            cardApplications = ledger,
            cardApplicationsNow = now,
            hiddenDeclinedCards = setOf("4|2026-09-01T10:00:00Z"),
        )
        val shown = state.visibleOperations
        // Worked order: cards 1 and 2 are live, application 7 waits, and card 3 is declined. Card
        // 4 is hidden, card 5 has an unknown status, application 1 is answered by card 1, and
        // application 8 is seven hours old.
        assertEquals(listOf(1, 2, 7, 3), shown.map { it.offerId })
        assertEquals(
            listOf(CardStatus.ACTIVE, CardStatus.HOLD, CardStatus.AWAITING_BANK, CardStatus.DECLINED),
            shown.map { it.cardStatus() },
        )
    }

    @Test
    fun marketplacesAreKnownByHostIdAndTitle() {
        assertEquals(KnownApp.OZON, KnownApp.fromHost("www.ozon.ru"))
        assertEquals(KnownApp.WB, KnownApp.fromHost("global.wildberries.ru"))
        // Subdomains of a marketplace host are recognised, but a host that merely ends with the
        // same letters is not, so this is not a plain suffix match.
        assertEquals(null, KnownApp.fromHost("notozon.ru"))
        assertEquals(KnownApp.YA_MARKET, KnownApp.fromId("ya_market"))
        assertEquals(KnownApp.LAMODA, KnownApp.fromTitle("Кэшбэк Lamoda"))
    }
}
