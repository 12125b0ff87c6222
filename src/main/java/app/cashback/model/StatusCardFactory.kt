/*
 * Turns a card's display status into its label text, with one fixed string per status.
 */
package app.cashback.model

/** The status label a card row shows for its [CardDisplayStatus]. */
object StatusCardFactory {
    /**
     * This is an exhaustive when with no else branch, so a new CardDisplayStatus value will not
     * compile until it gets a label.
     */
    fun label(status: CardDisplayStatus): String = when (status) {
        CardDisplayStatus.NONE -> ""
        CardDisplayStatus.ORDERED -> "\u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0430"
        CardDisplayStatus.HOLD -> "\u0416\u0434\u0451\u0442 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438"
        CardDisplayStatus.CHECKING -> "\u041d\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0435"
        CardDisplayStatus.ACTIVE -> "\u0417\u0430\u0441\u0447\u0438\u0442\u0430\u043d\u0430"
        CardDisplayStatus.DECLINED -> "\u041e\u0442\u043a\u043b\u043e\u043d\u0435\u043d\u0430"
    }
}
