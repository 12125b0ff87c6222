package cashback.model

import app.cashback.model.CardCollection
import app.cashback.model.CashbackCard
import app.cashback.model.Wallet
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WalletTest {
    private fun wallet(
        balance: String,
        step: String? = "50",
        max: String? = null,
        pending: Boolean = false,
        remainingCap: String? = null,
    ) = Wallet(
        balance = BigDecimal(balance),
        minimum = BigDecimal("100"),
        pending = BigDecimal.ZERO,
        remainingLifetimeCap = remainingCap?.let(::BigDecimal),
        lifetimeCap = null,
        lifetimeCapWithNextCard = null,
        lifetimeAllowancePerPurchase = null,
        withdrawalEnabled = true,
        withdrawalPending = pending,
        withdrawalStep = step?.let(::BigDecimal),
        maxWithdrawalAmount = max?.let(::BigDecimal),
    )

    private val issued = CardCollection(listOf(CashbackCard(1, "Issued", "Т-Банк", null, null, null)))

    @Test
    fun withdrawalAmountsGoByStepFromTheMinimumUpToBalanceAndMaximum() {
        assertEquals(listOf("100", "150", "200", "250", "300").map(::BigDecimal), wallet("320").withdrawalOptions())
        assertEquals(listOf("100", "150").map(::BigDecimal), wallet("320", max = "199").withdrawalOptions())
        // below the minimum, or without a step, nothing can be withdrawn
        assertEquals(emptyList<BigDecimal>(), wallet("99").withdrawalOptions())
        assertEquals(emptyList<BigDecimal>(), wallet("320", step = null).withdrawalOptions())

        assertTrue(wallet("320").canWithdraw(true, issued))
        assertFalse(wallet("320").canWithdraw(true, CardCollection(emptyList())))
        assertFalse(wallet("320", pending = true).canWithdraw(true, issued))
        assertFalse(wallet("99").canWithdraw(true, issued))
    }

    @Test
    fun aHighMinimumStillOffersTenStepsFromTheMinimum() {
        val highMinimum = wallet("2000").copy(minimum = BigDecimal("1000"))
        assertEquals((0..9).map { BigDecimal(1000 + 50 * it) }, highMinimum.withdrawalOptions())
        assertTrue(highMinimum.canWithdraw(true, issued))
    }

    @Test
    fun targetAmountIsTheNextStepOrTheRemainingCap() {
        assertEquals(BigDecimal("150"), wallet("120").computeWithdrawalAmount())
        assertEquals(BigDecimal("200"), wallet("150").computeWithdrawalAmount())
        assertEquals(BigDecimal("100"), wallet("30").computeWithdrawalAmount())
        // a known remaining cap: balance plus the cap, but at least the minimum
        assertEquals(BigDecimal("100"), wallet("30", remainingCap = "50").computeWithdrawalAmount())
        assertEquals(BigDecimal("330"), wallet("130", remainingCap = "200").computeWithdrawalAmount())
    }
}
