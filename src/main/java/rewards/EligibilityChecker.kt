/*
 * Decides whether a card for an offer should be issued now and, if so, fetches its application
 * link from the sync service. Checks run one at a time under a mutex that does not wait. Each
 * decision reads one state snapshot, the clock and the requested kind. Saving first-purchase
 * markers does not take the lock.
 */
package rewards

import app.cashback.model.CardKind
import app.cashback.model.CardStatus
import app.cashback.model.FirstPurchaseBonusMarkers
import app.cashback3.PurchaseSyncService
import app.network.EmptyBodyException
import java.net.URI
import java.time.Clock
import java.util.Locale
import kotlinx.coroutines.sync.Mutex

class EligibilityChecker(
    val repository: PurchaseSyncService,
    private val clock: Clock,
) {
    /** The form the screen factories call: a billing client and the variant they want ([kind]). */
    constructor(repository: PurchaseSyncService, kind: Int) : this(repository, Clock.systemDefaultZone())

    /**
     * Held for one whole check, so overlapping callers are turned away instead of queued.
     */
    private val lock = Mutex()

    suspend fun checkEligibility(offerId: Int, kind: CardKind?): String? {
        // A check that is already running makes this call return null.
        if (!lock.tryLock()) return null
        // tryLock sits outside the try, so unlock runs only when this call holds the lock.
        try {
            val state = repository.state.value
            if (!state.cardIssueEnabled) return null
            val applications = state.cardApplications
            val snapshot = state.cards
            val cards = snapshot.cards.filter { card -> card.offerId == offerId && card.cardStatus() in listOf(
                CardStatus.ACTIVE,
                CardStatus.PENDING,
                CardStatus.HOLD
            ) }

            val now = clock.millis()
            val needsSecondTry = applications.isCooldownElapsed(offerId, now) 
                    && cards.isNotEmpty() 
                    && cards.any { card -> card.cardStatus() == CardStatus.PENDING }
            
            val needsFirstTry = applications.selectRetryable(snapshot.cards, now).any { application -> application.offerId == offerId }
            val hasActive = cards.any { it.cardStatus() == CardStatus.ACTIVE || it.cardStatus() == CardStatus.HOLD }
            // Past this point every matching card is PENDING, so needsSecondTry means the cooldown
            // has elapsed and at least one card is pending.
            if (hasActive) return null

            // For example, RESEND with no cards and a retryable application issues a card, while
            // null issues only when there are no cards and no retryable application.
            val shouldIssue = when (kind) {
                CardKind.RESEND -> cards.isEmpty() && needsFirstTry
                CardKind.REOPEN -> needsSecondTry
                null -> cards.isEmpty() && !needsFirstTry
            }
            if (!shouldIssue) return null

            val bindUrl = repository.fetchEligibilityToken(offerId)
            // A link that is not http or https, lacks a host or carries user info throws here, and
            // the finally still releases the lock.
            return bindUrl.takeIf { it.isHttpUrl() } ?: throw EmptyBodyException()
        } finally {
            lock.unlock()
        }
    }

    /** Stores the first-purchase congratulation [markers] of account [accountId]. */
    suspend fun saveFirstPurchaseMarkers(accountId: Int, markers: FirstPurchaseBonusMarkers) {
        repository.firstPurchaseMarkers.save(accountId, markers)
    }

    private companion object {
        fun String.isHttpUrl(): Boolean =
            runCatching {
                val uri = URI(this)
                // A parse failure or a missing scheme gives false.
                uri.scheme?.lowercase(Locale.ROOT) in listOf("https", "http") && !uri.host.isNullOrBlank() && uri.userInfo == null
            }.getOrDefault(false)
    }
}
