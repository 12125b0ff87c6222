/*
 * Renders the cards screen from a CardsUiState and turns user actions into CardsEvent values.
 * CardsRoute collects the view model's state flow and passes its onEvent as the callback, so every
 * event reaches CardsViewModel.onEvent. CardsContent lists each card through CardItem and shows a
 * banner while a message is set. CardItem keeps its own reopen-dialog flag and reports the
 * dialog's answer as a ReapplyAnswered event.
 */
package app.cards.state

import app.cashback.model.CardKind as CardOffer
import app.cashback.model.CashbackCard
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import com.vffin.browsershell.R
import app.ui.feedback.errorBanner as ErrorMessage
import app.cashback.routes.EntryPoint
import app.cashback.routes.CashbackHelpers.toText as messageText
import androidx.hilt.navigation.compose.hiltViewModel
import app.cashback.ui.contentCard as CardContainer
import app.cashback.ui.CardSummary
import app.cashback.ui.topBarWithBack as CashbackScreen
import app.cashback.ui.answerButtons as OfferDialog

/** The catalog of cards available at the bank. */
@Composable
fun CardsContent(
    uiState: CardsUiState,
    onEvent: (CardsEvent) -> Unit
) {
    // data is the CashbackState that the view model copies in from each settings emission.
    val data = uiState.data
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()

    // Back in the top bar sends CardsEvent.Back, which the view model turns into goBack on its
    // navigator.
    CashbackScreen(
        title = stringResource(R.string.cashback_cards_title),
        onBack = { onEvent(CardsEvent.Back) },
        scrollState = scrollState
    ) {
        // The account's cards, then the bank's card offers; a tapped offer asks for its application link.
        // isFirst and isLast come from the list index; with a single card both are true.
        val cards = data.cards.cards + data.offers
        cards.forEachIndexed { index, card ->
            CardItem(
                card = card,
                isFirst = index == 0,
                isLast = index == cards.lastIndex,
                busy = uiState.busy,
                onEvent = onEvent
            )
        }
    }

    // The banner stays until dismissed. MessageDismissed makes the view model set message to null,
    // which removes the banner on the next state.
    uiState.message?.let { message ->
        ErrorMessage(
            message = messageText(message),
            onDismiss = { onEvent(CardsEvent.MessageDismissed) }
        )
    }
}

@Composable
fun CardsRoute(
    viewModel: CardsViewModel = hiltViewModel()
) {
    // Each new CardsUiState from the flow recomposes the content.
    val uiState by viewModel.uiState.collectAsState()
    CardsContent(
        uiState = uiState,
        onEvent = viewModel::onEvent
    )
}

@Composable
fun CardItem(
    card: CashbackCard,
    isFirst: Boolean,
    isLast: Boolean,
    busy: Boolean,
    onEvent: (CardsEvent) -> Unit
) {
    // Because the flag is keyed by offerId, it survives recreation and resets to false when the
    // item shows a different card.
    val showOfferDialog = rememberSaveable(card.offerId) { mutableStateOf(false) }
    CardContainer(verticalPadding = 8f) {
        CardSummary(
            card = card,
            isFirst = isFirst,
            isLast = isLast,
            busy = busy,
            onEvent = onEvent,
            onReopen = { showOfferDialog.value = true }
        )
    }
    // The flag is cleared before the event is sent, so the dialog closes on either answer. Busy is
    // checked only in the view model's reapply path, not here.
    if (showOfferDialog.value) {
        OfferDialog(
            status = CardOffer.REOPEN,
            onAnswer = { confirmed ->
                showOfferDialog.value = false
                // Either answer is sent; the view model reapplies only an accepted one.
                onEvent(ReapplyAnswered(card.offerId, CardOffer.REOPEN, confirmed, EntryPoint.SHOWCASE))
            }
        )
    }
}
