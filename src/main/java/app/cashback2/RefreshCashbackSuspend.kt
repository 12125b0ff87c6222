package app.cashback2

import app.cashback.model.CardKind
import app.cashback.routes.cardOfferTapEvent
import app.cashback.routes.isUnauthorized
import app.cashback.routes.toTrackConflictError
import app.network.ApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Checks the card's offer eligibility and opens the returned URL, tracking the tap.
 *
 * @param host The cashback view model with the network + state.
 * @param cardId The tapped card.
 * @param mode The displayed card facet at tap time.
 * @param epoch The selection epoch that matched at start.
 */
internal suspend fun refreshCashbackSuspend(
    host: CashbackViewModel,
    cardId: Int,
    mode: CardKind,
    epoch: Int,
) {
    try {
        // A null URL means nothing is tracked or opened and no error is shown.
        val url = host.openCardOfferAction.checkEligibility(cardId, mode)
        if (url != null) {
            host.analyticsTracker.track(
                cardOfferTapEvent(
                    offerId = cardId,
                    kind = mode,
                    tracked = true,
                    reason = null,
                    position = null,
                )
            )
            // Only navigate if the same card is still selected in the same
            // selection epoch; the selection may have changed while awaiting.
            if (host.selectedCardId == cardId && host.selectionVersion == epoch) {
                host.router.openUrl(url)
            }
        }
    } catch (c: CancellationException) {
        // Cancellation is rethrown before the general catch so the coroutine still stops instead
        // of being logged and tracked as a server error.
        throw c
    } catch (e: Exception) {
        host.analyticsTracker.track(
            cardOfferTapEvent(
                offerId = cardId,
                kind = mode,
                tracked = false,
                reason = if (e.isUnauthorized()) "unauthorized" else "server",
                position = null,
            )
        )
        // Only an ApiException carries a status code; any other exception counts as no conflict.
        val conflict = (e as? ApiException)?.statusCode == 409
        if (conflict) {
            // A 409 means the server-side state changed; reload it.
            host.refresh(pull = false)
        }
        // Runs independently of the conflict branch, so a response can trigger both a reload and
        // unauthorized handling.
        if (e.isUnauthorized()) {
            host.router.handleUnauthorized()
        }
        // Show the error only for the still-selected, still-current selection.
        if (host.selectedCardId == cardId && host.selectionVersion == epoch) {
            host.showEffect(e.toTrackConflictError())
        }
    } finally {
        // Runs on success, failure and cancellation alike, so the busy flag is always cleared once
        // the check ends.
        host.uiState.update { it.copy(busy = false) }
    }
}
