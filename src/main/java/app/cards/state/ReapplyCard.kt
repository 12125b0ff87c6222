/*
 * Runs a card reapply. It checks eligibility, reports success and opens the returned URL. On
 * failure it reports the error, refreshes on a conflict and prompts login when unauthorized. Busy
 * is always cleared at the end.
 */
package app.cards.state

import app.cashback.model.CardKind
import app.cashback.routes.EntryPoint
import app.cashback.routes.CashbackHelpers.isUnauthorized
import app.cashback.routes.toTrackConflictError
import app.network.ApiException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun CardsViewModel.reapplyCard(
  offerId: Int,
  kind: CardKind,
  entryPoint: EntryPoint,
  confirmed: Boolean,
  version: Int,
) {
  try {
    // A null URL ends the call silently; the finally block still clears busy.
    val url = openCardOffer.checkEligibility(offerId, kind) ?: return
    notifyResult(
      code = offerId,
      offer = kind,
      success = true,
      dominantCode = null,
      source = entryPoint,
    )
    // A confirmed reapply only acts while the same offer and sequence are still current.
    if (confirmed && (openCardId != offerId || sequence != version)) {
      return
    }
    navigator.openUrl(url)
  } catch (error: CancellationException) {
    throw error
  } catch (error: Exception) {
    notifyResult(
      code = offerId,
      offer = kind,
      success = false,
      dominantCode = if (isUnauthorized(error)) {
        "unauthorized"
      } else {
        "server"
      },
      source = entryPoint,
    )
    if (error is ApiException && error.statusCode == 409) {
      refresh()
    }
    if (isUnauthorized(error)) {
      navigator.showLoginError()
    }
    // This is the same staleness check as above, inverted: a confirmed reapply whose offer or
    // sequence has changed shows no error message.
    if (!confirmed || (openCardId == offerId && sequence == version)) {
      uiStateFlow.update { it.copy(message = error.toTrackConflictError()) }
    }
  } finally {
    uiStateFlow.update { it.copy(busy = false) }
  }
}
