package app.cashback.ui

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import app.cards.state.CardsEvent
import app.cashback.model.CardApplicationLedger
import app.cashback.model.CardKind
import app.cashback.model.CashbackCard
import app.cashback.routes.EntryPoint

/**
 * One card of the cards screen: its row (a tap asks for the card's offer link unless a request is
 * [busy]; a declined card's retry button calls [onReopen]) and a divider under every card but the
 * last.
 */
@Composable
fun CardSummary(
    card: CashbackCard,
    isFirst: Boolean,
    isLast: Boolean,
    busy: Boolean,
    onEvent: (CardsEvent) -> Unit,
    onReopen: () -> Unit,
) {
    cardRow(
        card = card,
        cardApplications = CardApplicationLedger(),
        now = System.currentTimeMillis(),
        onRefresh = { if (!busy) onEvent(CardsEvent.OfferClicked(card.offerId, CardKind.RESEND, EntryPoint.SHOWCASE)) },
        onLogin = onReopen,
    )
    if (!isLast) HorizontalDivider(color = appColors().divider)
}
