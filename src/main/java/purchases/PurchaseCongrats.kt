/*
 * Holds the data for one purchase notice; bonusMessage builds its text from the two bonus amounts
 * alone.
 */
package purchases

import money.formatAmount
import java.math.BigDecimal

data class PurchaseCongrats(
    val accountId: Int,
    val orderKey: String,
    val domain: String,
    val estimate: BigDecimal?,
    val guestBonus: BigDecimal?,
    val serverBonus: BigDecimal?,
) {
    /**
     * Message about the first-purchase bonus, or null when there is no bonus.
     */
    fun bonusMessage(): String? =
        when {
            // Checked first, so a server bonus wins when both bonuses are set; estimate, accountId
            // and orderKey never change the text.
            serverBonus != null ->
                "Бонус за первую покупку ${serverBonus.formatAmount()} начислим вместе с кэшбэком."

            guestBonus != null ->
                "Войдите в аккаунт Копилка Плюс — и бонус за первую покупку ${guestBonus.formatAmount()} начислим вместе с кэшбэком."

            else ->
                null
        }
}
