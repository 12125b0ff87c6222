package notify

import java.math.BigDecimal

/** A bonus the user can still earn: its amount and, for a typed bonus, the bonus type's code. */
data class BonusOffer(
    val amount: BigDecimal,
    val type: String? = null,
)
