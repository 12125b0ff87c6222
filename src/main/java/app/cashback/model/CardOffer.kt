/*
 * Holds one card offer keyed by offerId, with nullable display, link and launch fields plus
 * advantages.
 */
package app.cashback.model

data class CardOffer(
    val offerId: Int,
    val title: String?,
    val appKey: String?,
    val androidScheme: String?,
    val scheme: String?,
    val imageUrl: String?,
    val advantages: List<String>,
    val buttonTitle: String?,
    val promotionUrl: String?,
)
