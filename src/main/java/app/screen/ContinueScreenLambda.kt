package app.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.core.composeWith
import com.vffin.browsershell.R

/**
 * The confirm button of the notification primer dialog (app/ui4/PrimerScreens.showContinueScreen
 * builds it with [kind] 2): a text button labelled "Continue" that runs [onContinue].
 */
class ContinueScreenLambda(val kind: Int, val onContinue: () -> Unit) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when the composer allows it for these flags.
        if ((changed and 3) != 2 || !composer.skipping) {
            composeWith(composer, 0) {
                TextButton(onClick = onContinue) { Text(stringResource(R.string.notifications_primer_continue)) }
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
