/*
 * Card status sheet content: optional badge and title, body, steps, and one or two actions.
 */
package app.cashback.model

data class CardStatusSheetContent(
    val badge: String?,
    val title: String?,
    val body: String,
    val steps: List<String>,
    val primary: CardStatusAction,
    val secondary: CardStatusAction?,
)
