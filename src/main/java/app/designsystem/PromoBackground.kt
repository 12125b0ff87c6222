package app.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors

/** The light accent backdrop of a promo block (the first-purchase offer on the tasks screen). */
fun Modifier.promoBackground(): Modifier = composed {
    background(LocalAppColors.current.accentLight, RoundedCornerShape(16.dp)).padding(16.dp)
}
