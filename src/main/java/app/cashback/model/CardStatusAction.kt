package app.cashback.model

/** Action button of a card status: its [title] and [kind]. */
data class CardStatusAction(val title: String, val kind: ActionType)
