package notify

import app.notify.DailyBonusSnapshot
import java.time.Instant

/**
 * What the bonus prompts may show at one moment (built by CommonUtils.buildBonusUiState). The
 * reminders read the three targets: a reminder of a kind whose target is null has nothing left to
 * remind about.
 */
data class BonusUiState(
    val isAuthorized: Boolean,
    val isOnboarded: Boolean,
    val lastShownAt: Instant?,
    val shown: List<*>,
    val dailyBonus: DailyBonusSnapshot?,
    /** The daily-bonus flag; null when unknown (then the bonus is not held back). */
    val dailyBonusShown: Boolean?,
    val firstPurchaseOffer: BonusOffer?,
    val authBonusOffer: BonusOffer?,
) {
    /** The first-purchase cashback still to earn. */
    val cashbackTarget: BonusOffer? get() = firstPurchaseOffer

    /** The sign-in bonus still to earn. */
    val offerTarget: BonusOffer? get() = authBonusOffer

    /** Today's daily bonus while it is not claimed and the flag does not hold it back. */
    val bonusTarget: DailyBonusSnapshot?
        get() = dailyBonus?.takeIf { !it.claimedToday && dailyBonusShown != false }
}
