/*
 * Supplies the inner content of the email screen's text fields and promo toggle button.
 * FormFieldContent overlays a placeholder on a field while its value is empty, and
 * TextButtonContent labels the toggle according to whether the promo section is open.
 */
package app.auth.email

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import com.vffin.browsershell.R

// Decoration box for the email field (case 0) and the promo code field: shows a placeholder while the value is empty
@Composable
fun FormFieldContent(
    actionCase: Int,
    uiState: EmailUiState,
    innerTextField: @Composable () -> Unit,
) {
    when (actionCase) {
        0 -> Box {
            if (uiState.email.isEmpty()) {
                Text(
                    text = stringResource(R.string.auth_email_placeholder),
                    color = LocalAppColors.current.secondaryText,
                    style = LocalTextStyles.current.body,
                )
            }
            // Drawn after the placeholder, so the typed text sits above it in the Box.
            innerTextField()
        }

        else -> Box {
            // Every case other than 0 reads promoText, so case 2 and any other number give the
            // promo placeholder.
            if (uiState.promoText.isEmpty()) {
                Text(
                    text = stringResource(R.string.auth_promo_placeholder),
                    color = LocalAppColors.current.secondaryText,
                )
            }
            innerTextField()
        }
    }
}

@Composable
fun RowScope.TextButtonContent(uiState: EmailUiState) {
    Text(
        text = stringResource(
            if (uiState.promoExpanded) {
                R.string.auth_promo_hide
            } else {
                R.string.auth_promo_link
            },
        ),
    )
}
