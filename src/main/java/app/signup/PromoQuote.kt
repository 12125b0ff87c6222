package app.signup

import java.math.BigDecimal

/** What a promo code gives: the bonus [amount] and the tariff it belongs to. */
data class PromoQuote(val amount: BigDecimal, val tariffCode: String?)
