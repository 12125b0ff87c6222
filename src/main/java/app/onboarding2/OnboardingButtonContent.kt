/*
 * Returns a RowScope Composable lambda that renders one Text, resolving its string only when the
 * lambda is composed, not when this function is called.
 */
package app.onboarding2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import com.vffin.browsershell.R

// Подпись кнопки: variant выбирает пару строк, primary — одну из них.
fun onboardingButtonContent(variant: Int, primary: Boolean): @Composable RowScope.() -> Unit = {
    when (variant) {
        // Variants 0 and 1 keep the default Text styling; any other value, negatives too, falls to
        // the themed else branch.
        0 -> Text(stringResource(if (primary) R.string.onboarding_start else R.string.onboarding_next))
        1 -> Text(stringResource(if (primary) R.string.cashback_card_reopen_confirm else R.string.cashback_card_resend_confirm))
        else -> Text(
            text = stringResource(if (primary) R.string.assistant_sign_in else R.string.assistant_retry),
            color = LocalAppColors.current.text,
            style = LocalTextStyles.current.buttonLabel,
        )
    }
}
