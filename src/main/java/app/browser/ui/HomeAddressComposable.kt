/*
 * Renders a string in one of several forms picked by an integer key: plain text, text in a theme
 * style, that styled text made selectable, or a round forward-arrow button whose fill depends on
 * whether the string is empty. The class is itself a composable function value, so a caller can
 * keep an instance and invoke it during composition.
 */
package app.browser.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.vffin.browsershell.R
import app.theme.LocalAppColors
import app.theme.LocalTextStyles

class HomeAddressComposable(
    val args: String,
    val composableKey: Int,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Keys 0, 1 and 2 all give the same unstyled text.
        when (composableKey) {
            0, 1, 2 -> Text(
                text  = args,
            )
            // Round "go" button, dimmed while the address is empty.
            3 -> Box(
                modifier = Modifier
                    .size(30.dp)
                    .background(
                        color = if (args.isEmpty()) LocalAppColors.current.highlightBackground.copy(alpha = 0.55f) else LocalAppColors.current.brand,
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The tint is the same in both states, so only the circle's colour shows whether
                // the address is empty.
                Icon(
                    imageVector        = Icons.AutoMirrored.Outlined.ArrowForward,
                    contentDescription = stringResource(R.string.home_address_go),
                    modifier           = Modifier.size(18.dp),
                    tint               = LocalAppColors.current.onBrand,
                )
            }
            // Any key outside 0 to 4 reaches the else branch, which builds a key-4 instance and
            // shows it inside a SelectionContainer; key 9, for example, gives selectable text in
            // textStyle01.
            4 -> Text(
                text = args,
                style = LocalTextStyles.current.textStyle01
            )
            else -> SelectionContainer { HomeAddressComposable(args, 4).invoke() }
        }
    }
}
