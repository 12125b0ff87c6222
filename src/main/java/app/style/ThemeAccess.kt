package app.style

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import app.theme.AppColors
import app.theme.AppTypography
import app.theme.LocalAppColors
import app.theme.LocalAppTypography

/** The theme's colours, as the composition provides them. */
val appColors: AppColors
    @Composable @ReadOnlyComposable get() = LocalAppColors.current

/** The theme's text styles, as the composition provides them. */
val appTypography: AppTypography
    @Composable @ReadOnlyComposable get() = LocalAppTypography.current

/** A tappable surface with the default press feedback. */
fun Modifier.pressable(onClick: () -> Unit): Modifier = clickable(onClick = onClick)
