/*
 * Draws the assistant's mark and name side by side in a row of fixed 44 dp height. This is the
 * same height as AppIconButton's touch target, so the logo lines up with the top bar's icon
 * buttons, and both items are centred vertically.
 */
package app.assistant4

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import com.vffin.browsershell.R

/** The assistant's mark and name, centred in the top bar. */
@Composable
fun AssistantLogo(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.height(44.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The mark is decorative: contentDescription is null, so accessibility services announce
        // only the name text beside it.
        Image(painter = painterResource(R.drawable.ai_filled), contentDescription = null, modifier = Modifier.size(24.dp))
        Text(
            text = stringResource(R.string.assistant_name),
            color = LocalAppColors.current.textPrimary,
            style = LocalAppTypography.current.textStyle13,
        )
    }
}
