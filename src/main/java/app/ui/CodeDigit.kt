package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalTextStyles

/**
 * One cell of the confirmation-code field (as app.ui6.SectionLabel draws its cells): [compact]
 * cells are narrower, and an [isError] cell gets the error border. The text is hidden from
 * accessibility; the field itself carries the description.
 */
@Composable
fun CodeDigit(digit: String, isError: Boolean, compact: Boolean) {
    val width = if (compact) 32.dp else 40.dp
    Box(
        modifier = Modifier
            .size(width, 46.dp)
            .background(LocalAppColors.current.chipBackground, RoundedCornerShape(5.dp))
            .border(
                1.dp,
                if (isError) LocalAppColors.current.error else LocalAppColors.current.cardBorder,
                RoundedCornerShape(5.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(digit, modifier = Modifier.clearAndSetSemantics { }, style = LocalTextStyles.current.title)
    }
}
