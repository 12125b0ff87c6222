/*
 * Action carrying the card that the user asked to hide.
 */
package app.cards.state

import app.cashback.model.CashbackCard

internal data class HideCardClicked(
  val card: CashbackCard,
) : CardsAction
