package app.cashback.model

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Data class equality compares BigDecimal scale, so 10 and 10.00 make unequal wallets.
 */
data class Wallet(
    val balance: BigDecimal,
    val minimum: BigDecimal,
    val pending: BigDecimal,
    val remainingLifetimeCap: BigDecimal?,
    val lifetimeCap: BigDecimal?,
    val lifetimeCapWithNextCard: BigDecimal?,
    val lifetimeAllowancePerPurchase: BigDecimal?,
    val withdrawalEnabled: Boolean,
    val withdrawalPending: Boolean,
    val withdrawalStep: BigDecimal?,
    val maxWithdrawalAmount: BigDecimal?
) {
    /**
     * Whether a withdrawal can be offered: requested, an issued card exists, withdrawal is enabled,
     * none is pending and there is at least one allowed amount.
     */
    fun canWithdraw(autoWithdraw: Boolean, cards: CardCollection): Boolean =
        autoWithdraw && cards.hasIssuedCard && withdrawalEnabled && !withdrawalPending &&
                withdrawalOptions().isNotEmpty()

    /** Lifetime payment allowance is exhausted: the maximum amount has already been reached. */
    fun isRemainingCapExhausted(): Boolean = remainingLifetimeCap?.signum() ?: 1 <= 0

    /**
     * The amount to aim for:
     *
     * - If [remainingLifetimeCap] is known — the balance plus the remaining cap, but at least [minimum].
     * - Otherwise, once the balance reaches [minimum], the next multiple of [withdrawalStep] above the balance.
     * - Else [minimum].
     */
    fun computeWithdrawalAmount(): BigDecimal {
        // A negative remaining cap counts as zero: balance 30, cap 50, minimum 100 gives 100.
        remainingLifetimeCap?.let { return balance.add(it.max(BigDecimal.ZERO)).max(minimum) }
        // Next multiple strictly above the balance: balance 120, step 50 gives 150; balance 150
        // gives 200.
        val overhead = withdrawalStep
            .takeIf { it != null && it.signum() > 0 && balance >= minimum }
            ?.let { step -> (balance.divideToIntegralValue(step) + BigDecimal.ONE) * step }
        return overhead ?: minimum
    }

    /**
     * Allowed withdrawal amounts: the first ten multiples of [withdrawalStep] from [minimum] up to the balance,
     * capped by [maxWithdrawalAmount].
     */
    fun withdrawalOptions(): List<BigDecimal> {
        // No positive step means no options, so canWithdraw is false.
        val step = withdrawalStep?.takeIf { it.signum() > 0 } ?: return emptyList()
        if (minimum.signum() <= 0) return emptyList()
        val max = maxWithdrawalAmount?.min(balance) ?: balance
        // Only the first ten multiples are tried: step 50, minimum 100, balance 320 gives 100,
        // 150, 200, 250, 300.
        val first = minimum.divide(step, 0, RoundingMode.CEILING)
        return (0..9).map { (first + BigDecimal.valueOf(it.toLong())) * step }.filter { it >= minimum && it <= max }
    }
}
