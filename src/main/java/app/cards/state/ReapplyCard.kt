package app.cards.state

import app.cashback.model.CardKind
import app.cashback.routes.EntryPoint
import app.cashback.routes.isUnauthorized
import app.cashback.routes.toTrackConflictError
import app.network.ApiException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Checks eligibility, reports the result, then opens the url; version is compared against sequence
 * to drop stale confirmed requests.
 */
internal suspend fun CardsViewModel.reapplyCard(
  offerId: Int,
  kind: CardKind,
  entryPoint: EntryPoint,
  confirmed: Boolean,
  version: Int,
) {
  try {
    // A null url ends quietly: no result is reported, and busy is still cleared in finally.
    val url = openCardOffer.checkEligibility(offerId, kind) ?: return
    notifyResult(
      offerId = offerId,
      kind = kind,
      success = true,
      error = null,
      entryPoint = entryPoint,
    )
    // A confirmed reapply only acts while the same offer and sequence are still current.
    if (confirmed && (openCardId != offerId || sequence != version)) {
      return
    }
    routeDispatcher.openUrl(url)
  } catch (error: CancellationException) {
    throw error
  } catch (error: Exception) {
    notifyResult(
      offerId = offerId,
      kind = kind,
      success = false,
      error = if (isUnauthorized(error)) {
        "unauthorized"
      } else {
        "server"
      },
      entryPoint = entryPoint,
    )
    // A 409 conflict means the card state changed server-side, so the data is reloaded.
    if (error is ApiException && error.statusCode == 409) {
      refresh()
    }
    if (isUnauthorized(error)) {
      routeDispatcher.onUnauthorized()
    }
    // Unconfirmed requests always show the error; confirmed ones only while their offer and
    // sequence are still current.
    if (!confirmed || (openCardId == offerId && sequence == version)) {
      uiState.update { it.copy(message = error.toTrackConflictError()) }
    }
  } finally {
    // Runs on success, failure, early return and cancellation, so the busy flag never stays set.
    uiState.update { it.copy(busy = false) }
  }
}
