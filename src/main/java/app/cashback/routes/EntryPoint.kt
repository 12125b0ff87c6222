package app.cashback.routes

/** Where a card action started, as sent to analytics ([value]). */
enum class EntryPoint(val value: String) {
    CARD_SHEET("card_sheet"),
    SHOWCASE("showcase"),
}
