package app.ui4

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.core.composeWith
import app.theme.LocalTextStyles
import com.vffin.browsershell.R

/** The kind-10 branch of app/lambdas/ComposableLambdaDispatcher (which stays out of the build: see README). */
class PrimerCloseIcon : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) != 2 || !composer.skipping) {
            composeWith(composer, 0) {
                Icon(Icons.Filled.Close, stringResource(R.string.designsystem_sheet_close))
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/**
 * The fallback branch (kind 29 and above) of app/lambdas/ComposableLambdaDispatcher (which stays
 * out of the build: see README): the primer dialog's title.
 */
class PrimerTitle : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) != 2 || !composer.skipping) {
            composeWith(composer, 0) {
                Text(stringResource(R.string.notifications_primer_title), style = LocalTextStyles.current.titleStyle)
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/** The kind-0 branch of app/ui4/ScreenLambda (which stays out of the build: see README). */
class PrimerBody : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the low two bits equal 2 and the composer may skip.
        if ((changed and 3) != 2 || !composer.skipping) {
            composeWith(composer, 0) {
                // Column with 12dp spacing, its children aligned to the start
                Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                    // The bell image fills the full width with a fixed height of 140.
                    Image(painterResource(R.drawable.notifications_bell), null, Modifier.fillMaxWidth(1.0f).height(140.dp))
                    val bodyText = LocalTextStyles.current.bodyText
                    Text(stringResource(R.string.notifications_primer_lead), style = bodyText)
                    Text(stringResource(R.string.notifications_primer_cashback), style = bodyText)
                    Text(stringResource(R.string.notifications_primer_bonus), style = bodyText)
                    Text(stringResource(R.string.notifications_primer_card), style = bodyText)
                    Text(stringResource(R.string.notifications_primer_footnote), Modifier.padding(top = 8.dp), style = bodyText)
                }
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
