package rewards

import app.cashback.model.CashbackCard
import app.cashback.model.PurchaseSetting
import app.cashback.model.RewardCapStatus
import app.cashback3.PurchaseSyncService
import app.network.ApiException
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URI
import jd.isValidMfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

class ClaimService(
    val repository: PurchaseSyncService,
) {
    /** The form the screen factories call: a billing client and the variant they want ([kind]). */
    constructor(repository: PurchaseSyncService, kind: Int) : this(repository)

    /** App start (AppSync): shows the stored account's cached cashback sections until the first load. */
    suspend fun restoreOrders() = repository.restore()

    /** App start (AppSync): loads cashback history page [page] (page 0 replaces the list). */
    suspend fun downloadRewardImages(page: Int) = repository.loadHistory(page)

    /** App start (AppSync): reloads the cashback sections, only for a signed-in (not guest) account. */
    suspend fun syncOrdersIfAuthenticated() {
        val account = repository.state.value.account ?: return
        if (!account.isAnonymous) repository.refresh(force = false)
    }

    /**
     * Returns ClaimSkipped without a network call when there is no offer id, the setting is
     * locked, or its status is COMPLETED in any case.
     */
    suspend fun claimReward(setting: PurchaseSetting): ClaimOutcome {
        val offerId = setting.offerId ?: return ClaimSkipped
        if (setting.isLocked || setting.statusText.equals("COMPLETED", ignoreCase = true)) {
            return ClaimSkipped
        }
        return try {
            val serverReward = repository.claimTask(offerId)
            // serverReward keeps the raw server value, null when the server sent none, so callers
            // can tell it from the fallback.
            Claimed(reward = serverReward ?: setting.fallbackReward(), serverReward = serverReward)
        } catch (e: ApiException) {
            // Only 409 conflicts become ClaimRejected; every other API error propagates to the
            // caller.
            if (e.statusCode != 409) throw e
            val reason = when (e.code) {
                "task-already-claimed" -> RewardCapStatus.ALREADY_CLAIMED
                "task-reward-cap-reached" -> RewardCapStatus.CAP_REACHED
                "task-site-account-already-used" -> RewardCapStatus.ACCOUNT_USED
                "task-purchase-already-used" -> RewardCapStatus.PURCHASE_USED
                else -> RewardCapStatus.UNKNOWN
            }
            ClaimRejected(reason)
        }
    }

    /**
     * Registers the card only after wallet, withdrawal option and MFO checks all pass; returns
     * false with no side effect otherwise.
     */
    suspend fun isClaimable(reward: BigDecimal, rawMfo: String, rawNumber: String, isCredit: Boolean): Boolean {
        val state = repository.state.value
        val wallet = state.wallet ?: return false
        if (!wallet.canWithdraw(isCredit, state.cards) || reward !in wallet.withdrawalOptions()) return false
        if (!rawMfo.isValidMfo(rawNumber)) return false
        val mfo = rawMfo.trim()
        // Keeps digits and plus signs, so "+38 (050) 1" becomes "+380501".
        val number = rawNumber.filter { it.isDigit() || it == '+' }
        repository.registerCard(
            reward = reward,
            mfo = mfo,
            number = number,
        )
        return true
    }

    fun calculateReward(priceText: String?, purchaseUrl: String?): BigDecimal? {
        val price = priceText?.toBigDecimalOrNull() ?: return null
        // A malformed URL or one without a host yields null instead of throwing.
        val domain = purchaseUrl?.runCatching { URI(this).host }?.getOrNull() ?: return null
        val state = repository.state.value
        val percent = state.shopRates.rateFor(domain)
            .removeSuffix("%")
            .replace(',', '.')
            .toBigDecimalOrNull() ?: return null
        val lifetime = state.wallet?.lifetimeAllowancePerPurchase ?: return null
        // Example: price 250, rate "3,5%" gives 8.75, truncated to 8, raised to at least 1, then
        // capped by the lifetime allowance (negative allowance counts as 0).
        return if (price.signum() <= 0 || percent.signum() <= 0) BigDecimal.ZERO
        else price.multiply(percent).divide(BigDecimal(100), 0, RoundingMode.DOWN).max(BigDecimal.ONE)
            .min(lifetime.max(BigDecimal.ZERO)).setScale(0, RoundingMode.DOWN)
    }

    /**
     * Claims today's daily bonus of account [accountId]; returns the amount the day gave, or null
     * when the claim failed (already claimed today: 409, or no connection).
     */
    suspend fun claimBonus(accountId: Int): BigDecimal? {
        if (repository.state.value.account?.id != accountId) return null
        val today = repository.state.value.bonus?.days?.firstOrNull { it.isCurrent }
        return try {
            repository.claimDailyBonus()
            today?.amount ?: BigDecimal.ZERO
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /** Hides a declined [card] from the lists (kept per card key). */
    suspend fun hide(card: CashbackCard) {
        repository.hideDeclinedCard(card.key())
    }

    suspend fun syncTask(offerId: Int, markers: TaskMarkers) {
        withContext(repository.dispatchers.io) {
            markers.mark(offerId)
        }
    }
}
