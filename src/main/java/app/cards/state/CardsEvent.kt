package app.cards.state

import app.cashback.model.CardKind
import app.cashback.routes.EntryPoint

/** Events the cards screen sends to [CardsViewModel]. */
sealed interface CardsEvent {
    data object Back : CardsEvent
    data object MessageDismissed : CardsEvent
    /** A tap on card [cardId]'s offer of kind [offer], from [source]. */
    data class OfferClicked(val cardId: Int, val offer: CardKind, val source: EntryPoint) : CardsEvent
}
