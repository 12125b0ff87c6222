package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable

/** The typography is the set of named text styles. */
typealias AppTypography = TextStyles

val LocalAppColors: ProvidableCompositionLocal<AppColors> = ColorTheme.defaultTheme

val LocalTextStyles: ProvidableCompositionLocal<TextStyles> = TextStyleFactory.textCache

val LocalAppTypography: ProvidableCompositionLocal<AppTypography> = TextStyleFactory.textCache

/** Reads the theme of the current composition. */
object AppTheme {
    val colors: AppColors
        @Composable @ReadOnlyComposable get() = LocalAppColors.current

    val typography: AppTypography
        @Composable @ReadOnlyComposable get() = LocalAppTypography.current
}
