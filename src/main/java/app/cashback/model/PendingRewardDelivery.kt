package app.cashback.model

import java.math.BigDecimal

/** Reward delivery that has not completed yet. */
data class PendingRewardDelivery(val amount: BigDecimal, val count: Int = 1)
