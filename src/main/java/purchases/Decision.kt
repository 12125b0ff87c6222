package purchases

import java.math.BigDecimal

/**
 * Решение по покупке: [amount] — сумма, [skip] — причина пропуска.
 */
internal data class Decision(
    val amount: BigDecimal? = null,
    val skip: String? = null,
)
