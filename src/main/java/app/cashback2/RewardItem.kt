package app.cashback2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.cashback.model.PurchaseSetting
import app.cashback.ui.appClickable
import app.cashback.ui.appColors as designColors
import app.cashback.ui.appTypography as designTypography
import app.cashback.ui.formatAmount
import app.cashback.ui.statusText
import com.vffin.browsershell.R
import java.util.Locale

// A task row of the cashback hub's tasks panel (CashbackComposable kind 1); moved here from
// CashbackScreen.kt, which cannot compile yet.

@Composable
fun rewardItem(offer: PurchaseSetting, canClaim: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().appClickable(role = null, onClick = onSelect),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val type = offer.kind
        val status = offer.status
        val claimed = offer.isClaimed
        // The code is compared case-insensitively in a fixed locale, so device language cannot
        // change the match. Unknown codes get no icon and the text fills the row.
        val iconRes = when (type.uppercase(Locale.ROOT)) {
            "AUTH_BONUS", "AUTHORIZATION" -> R.drawable.authorization
            "FIRST_PURCHASE" -> R.drawable.first_purchase
            "DEFAULT_BROWSER" -> R.drawable.default_browser
            else -> null
        }
        if (iconRes != null) {
            Image(painter = painterResource(id = iconRes), contentDescription = null, modifier = Modifier.size(40.dp))
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = offer.title, style = designTypography().itemTitle)
            val desc = offer.subtitle
            Text(text = desc, color = designColors().secondaryText, style = designTypography().itemBody)
            // The status line is shown only for unclaimed offers that cannot be claimed yet, and
            // only if a status exists.
            if (!claimed && !canClaim) {
                if (status != null) Text(text = statusText(status), color = designColors().secondaryText)
            }
        }
        // The reward badge is shown only for unclaimed, not-yet-claimable offers whose status is
        // not PENDING (a null status counts as not PENDING). Every other case, including claimed
        // and claimable, shows the waiting badge.
        if (!claimed && !canClaim && !status.equals("PENDING", ignoreCase = true)) {
            val amount = offer.rewardRub
            // With no reward amount, neither badge is drawn in this branch.
            if (amount != null) {
                Text(
                    text = stringResource(R.string.cashback_reward, formatAmount(amount)),
                    modifier = Modifier.background(designColors().rewardBackground, CircleShape).padding(8.dp),
                    color = designColors().rewardText,
                    style = designTypography().rewardLabel,
                )
            }
        } else {
            Text(
                text = stringResource(R.string.cashback_waiting),
                modifier = Modifier.background(designColors().waitingBackground, CircleShape).padding(8.dp),
                style = designTypography().waitingLabel,
            )
        }
    }
}
