/*
 * Holds an optional title and description for one card advantage.
 */
package app.cashback.model

data class CardAdvantage(
    val title: String?,
    val description: String?,
)
