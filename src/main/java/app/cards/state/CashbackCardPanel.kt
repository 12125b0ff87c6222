/*
 * Draws one cashback card offer as a content slot: its image, title, titled advantages, a main
 * button, and optional status and details links. Constructor flags drive the display. Taps leave
 * through the callbacks function as CardsAction values, except the status link, which only sets
 * the shared snackbar state. The issued, awaiting and busy flags together decide the main button's
 * label and whether it can be pressed.
 */
package app.cards.state

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.cashback.model.CardOffer
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import com.vffin.browsershell.R

/**
 * Every field is read-only; the only thing written is snackbarState, by the status link.
 */
internal class CashbackCardPanel(
  private val card: CardOffer,
  private val isAlreadyIssued: Boolean,
  private val isAwaitingBank: Boolean,
  private val isBusy: Boolean,
  private val callbacks: (CardsAction) -> Unit,
  private val snackbarState: MutableState<Boolean>,
) : ContentSlot {
  @Composable
  override fun ColumnScope.Content() {
    RemoteImage(
      card.imageUrl,
      androidx.compose.foundation.layout.a_2.d(Modifier.fillMaxWidth())
        .clip(RoundedCornerShape(16.dp)),
      ContentScale.Crop,
    )
    // A null or blank offer title falls back to the default string resource.
    Text(
      text = card.title?.takeIf { it.isNotBlank() } ?: stringResource(R.string.cashback_card_default_title),
      modifier = Modifier.padding(horizontal = 16.dp),
      style = LocalAppTypography.current.headline,
    )
    Column(
      modifier = Modifier.padding(horizontal = 16.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      // An advantage with a null or blank title is skipped entirely, even if it has a description,
      // so orEmpty below never has to supply text.
      card.advantages.forEach { advantage ->
        if (advantage.title.isNullOrBlank()) {
          return@forEach
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = LocalAppColors.current.accent,
          )
          Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
          ) {
            Text(advantage.title.orEmpty(), style = LocalAppTypography.current.body)
            // A blank description is dropped, leaving only the title line.
            advantage.description?.takeIf { it.isNotBlank() }?.let { description ->
              Text(
                description,
                color = LocalAppColors.current.textSecondary,
                style = LocalAppTypography.current.caption,
              )
            }
          }
        }
      }
    }
    // The label is chosen in this order: issued, then awaiting, then the offer's own button title,
    // then the default. For example, an offer that is both issued and awaiting shows the issued
    // text.
    Button(
      text = when {
        isAlreadyIssued -> stringResource(R.string.cashback_card_already_issued)
        isAwaitingBank -> stringResource(R.string.cashback_card_awaiting_bank)
        !card.buttonTitle.isNullOrBlank() -> card.buttonTitle
        else -> stringResource(R.string.cashback_card_issue)
      },
      modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp),
      enabled = !isAlreadyIssued && !isAwaitingBank && !isBusy,
      height = 48.dp,
      onClick = { callbacks(CardsAction.Tap(card)) },
    )
    // Shown only while waiting on the bank for an offer not yet issued; it sends no action and
    // only sets the shared snackbar flag to true.
    if (isAwaitingBank && !isAlreadyIssued) {
      TextButton(
        onClick = { snackbarState.value = true },
        enabled = !isBusy,
      ) {
        Text(stringResource(R.string.cashback_card_check_status))
      }
    }
    val promotion = card.promotionUrl
      ?.takeIf { it.startsWith("https://") || it.startsWith("http://") }
    if (promotion != null) {
      TextButton(
        onClick = { callbacks(DetailsClicked(card.id, promotion)) },
      ) {
        Text(stringResource(R.string.cashback_card_details))
      }
    }
  }
}
