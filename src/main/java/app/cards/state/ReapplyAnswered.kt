/*
 * Holds one reapply answer; the same instance serves as both action and event, compared by all
 * four fields.
 */
package app.cards.state

import app.cashback.model.CardKind
import app.cashback.routes.EntryPoint

internal data class ReapplyAnswered(
  val offerId: Int,
  val kind: CardKind,
  val confirmed: Boolean,
  val entryPoint: EntryPoint,
) : CardsAction, CardsEvent
