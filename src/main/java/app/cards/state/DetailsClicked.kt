/*
 * Action sent when a card's details link is tapped, carrying the offer id and link URL.
 */
package app.cards.state

internal data class DetailsClicked(
  val offerId: Int,
  val url: String,
) : CardsAction
