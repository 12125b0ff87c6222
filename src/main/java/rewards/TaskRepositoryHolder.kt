package rewards

import app.cashback.model.CardKind
import app.cashback.routes.isUnauthorized
import app.cashback3.PurchaseSyncService
import java.time.Clock
import kotlinx.coroutines.CancellationException

/**
 * Holds the purchase sync service; invoked as the cards screen's open-card-offer action.
 */
class TaskRepositoryHolder(
    val repository: PurchaseSyncService,
) {

    private val eligibility = EligibilityChecker(repository, Clock.systemDefaultZone())

    /** The reapply check: the offer's application link, or null when no card is to be issued now. */
    suspend fun checkEligibility(offerId: Int, kind: CardKind): String? = eligibility.checkEligibility(offerId, kind)

    /** Outcome of an offer tap: [code] names the failure ("unauthorized" or "server"), [url] the offer's link. */
    class OfferResult(val success: Boolean, val code: String?, val url: String?)

    /** Fetches the application link of card offer [offerId]; a failure is returned, not thrown. */
    suspend operator fun invoke(offerId: Int, kind: CardKind): OfferResult =
        try {
            OfferResult(true, null, repository.fetchEligibilityToken(offerId))
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            OfferResult(false, if (e.isUnauthorized()) "unauthorized" else "server", null)
        }
}
