package app.cashback.model

import java.math.BigDecimal
import java.util.Locale

/**
 * A user task (first purchase, auth bonus, default browser), read off TaskDto: [rewardRub] and
 * [accruedRewardRub] are rouble amounts, [id] is null for tasks the server cannot claim yet.
 */
data class PurchaseSetting(
    val kind: String,
    val title: String,
    val subtitle: String,
    val rewardRub: BigDecimal?,
    val status: String,
    val id: Int?,
    val awaitingCap: Boolean,
    val accrualStatus: String?,
    val accruedRewardRub: BigDecimal?,
) {
    val name: String get() = title

    /** The id the claim call takes. */
    val offerId: Int? get() = id

    /** The task's key in the list: its id. */
    val key: Int? get() = id

    val statusText: String get() = status

    /** The task's reward has been claimed. */
    val isClaimed: Boolean get() = status.equals("CLAIMED", ignoreCase = true)

    /** Not claimable now: the reward waits for the lifetime cap. */
    val isLocked: Boolean get() = awaitingCap

    /** The reward shown when the server names none. */
    fun fallbackReward(): BigDecimal? = rewardRub

    /** The reward waits for the lifetime cap to grow. */
    val capped: Boolean get() = awaitingCap

    private fun isKind(value: String): Boolean = kind.uppercase(Locale.ROOT) == value

    /** The task is done on the marketplace sites (signing in there): the auth bonus. */
    fun requiredSite(): String? = kind.takeIf { isKind("AUTH_BONUS") }

    /** The bonus amount shown in a task heading. */
    fun firstPurchaseBonusAmount(): BigDecimal? = rewardRub

    /** The reward counted from connected sites; null for tasks that are not site tasks. */
    fun calculatedAmount(): BigDecimal? = if (requiredSite() != null) rewardRub ?: BigDecimal.ZERO else null
}
