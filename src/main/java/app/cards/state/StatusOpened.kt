/*
 * Action pairing a card with the application status being opened.
 */
package app.cards.state

import app.cashback.model.ApplicationStatus
import app.cashback.model.CashbackCard

internal data class StatusOpened(
  val card: CashbackCard,
  val state: ApplicationStatus,
) : CardsAction
