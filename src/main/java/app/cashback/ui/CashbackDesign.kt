package app.cashback.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.modifier.pressFadeClickable
import app.theme.AppColors
import app.theme.AppTypography
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import coil.compose.AsyncImage
import java.math.BigDecimal
import money.formatAmount as formatRoubles

// The design helpers the cashback screens call: the theme's palette and text styles, the press
// feedback, amounts, remote images and the top bar with a back button.

@Composable
@ReadOnlyComposable
fun appColors(): AppColors = LocalAppColors.current

@Composable
@ReadOnlyComposable
fun appTypography(): AppTypography = LocalAppTypography.current

fun Modifier.appClickable(role: Role? = Role.Button, onClick: () -> Unit): Modifier = pressFadeClickable(role = role, onClick = onClick)

/** Roubles as the cashback screens show them ("500 ₽", "1500,5 ₽"). */
fun formatAmount(amount: BigDecimal): String = amount.formatRoubles()

/** An image loaded from [url]; nothing is drawn while it loads or when it fails. */
@Composable
fun NetworkImage(url: String?, modifier: Modifier = Modifier) {
    AsyncImage(model = url, contentDescription = null, modifier = modifier)
}

/** A screen's top bar: back button at the start, [title] centred. */
@Composable
fun ScreenTopBar(title: String, onBack: () -> Unit) {
    Box(modifier = Modifier.fillMaxWidth().height(56.dp), contentAlignment = Alignment.Center) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart).padding(start = 4.dp).size(48.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
        Text(text = title, style = appTypography().title, color = appColors().textPrimary)
    }
}
