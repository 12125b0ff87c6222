package money

import java.math.BigDecimal

/** Roubles as the messages show them: "500 ₽", "1500,5 ₽" (no-break space, no grouping). */
fun BigDecimal.formatAmount(): String =
    stripTrailingZeros().toPlainString().replace('.', ',') + "\u00a0\u20bd"
