/*
 * Turns 33 packed colour longs into Compose Colors once, at construction, and then exposes screen
 * roles as getters that alias those base colours. The constructor is positional, so the caller's
 * argument order is the only thing that maps each long to its name; swapping two arguments swaps
 * the colours without any error. @Immutable lets Compose treat an instance as unchanging, which
 * holds because every field is a val. The companion's current reads the palette that the
 * composition provides.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * The app's palette. ColorTheme.colorPalette builds it from 33 packed colour values in this order
 * (Java hands them over as the raw longs of Color); the named roles below pick from them.
 */
@Immutable
class AppColors(
    accentLightValue: Long,
    accentPressedValue: Long,
    accentValue: Long,
    gray50Value: Long,
    gray100Value: Long,
    gray200Value: Long,
    gray300Value: Long,
    gray400Value: Long,
    gray500Value: Long,
    gray900Value: Long,
    blackValue: Long,
    linkValue: Long,
    errorLightValue: Long,
    errorPressedValue: Long,
    errorValue: Long,
    backgroundValue: Long,
    screenBackgroundValue: Long,
    surfaceVariantValue: Long,
    successLightValue: Long,
    warningLightValue: Long,
    warningPressedValue: Long,
    warningValue: Long,
    bannerBackgroundValue: Long,
    purpleValue: Long,
    successValue: Long,
    ratingValue: Long,
    whiteValue: Long,
    positiveValue: Long,
    shadowValue: Long,
    tintLavenderValue: Long,
    tintBlueValue: Long,
    tintMintValue: Long,
    tintLimeValue: Long,
) {
    /**
     * toULong keeps all 64 bits unchanged, so a long that reads as negative in Java still yields
     * the same packed Color value.
     */
    val accentLight = Color(accentLightValue.toULong())
    val accentPressed = Color(accentPressedValue.toULong())
    val accent = Color(accentValue.toULong())
    val gray50 = Color(gray50Value.toULong())
    val gray100 = Color(gray100Value.toULong())
    val gray200 = Color(gray200Value.toULong())
    val gray300 = Color(gray300Value.toULong())
    val gray400 = Color(gray400Value.toULong())
    val gray500 = Color(gray500Value.toULong())
    val gray900 = Color(gray900Value.toULong())
    val black = Color(blackValue.toULong())
    val link = Color(linkValue.toULong())
    val errorLight = Color(errorLightValue.toULong())
    val errorPressed = Color(errorPressedValue.toULong())
    val error = Color(errorValue.toULong())
    val background = Color(backgroundValue.toULong())
    val screenBackground = Color(screenBackgroundValue.toULong())
    val surfaceVariant = Color(surfaceVariantValue.toULong())
    val successLight = Color(successLightValue.toULong())
    val warningLight = Color(warningLightValue.toULong())
    val warningPressed = Color(warningPressedValue.toULong())
    val warning = Color(warningValue.toULong())
    val bannerBackground = Color(bannerBackgroundValue.toULong())
    val purple = Color(purpleValue.toULong())
    val success = Color(successValue.toULong())
    val rating = Color(ratingValue.toULong())
    val white = Color(whiteValue.toULong())
    val positive = Color(positiveValue.toULong())
    val shadow = Color(shadowValue.toULong())
    val tintLavender = Color(tintLavenderValue.toULong())
    val tintBlue = Color(tintBlueValue.toULong())
    val tintMint = Color(tintMintValue.toULong())
    val tintLime = Color(tintLimeValue.toULong())

    // Roles the screens read.
    val brand get() = accent
    /**
     * Role getters have no backing field and just return a base colour, so changing accent also
     * changes brand, primary, countdownText, rewardText, button and buttonBackground.
     */
    val primary get() = accent
    /**
     * accentLight also backs highlightBackground, countdownBackground, iconBackground and
     * rewardBackground.
     */
    val primaryContainer get() = accentLight
    val onAccent get() = white
    val onBrand get() = white
    val highlightBackground get() = accentLight
    val countdownBackground get() = accentLight
    val countdownText get() = accent
    val iconBackground get() = accentLight
    val rewardBackground get() = accentLight
    val rewardText get() = accent
    val waitingBackground get() = surfaceVariant

    val backgroundColor get() = background
    val secondaryBackground get() = surfaceVariant
    val mutedSurface get() = surfaceVariant
    /**
     * white backs every surface role here, plus onAccent, onBrand and buttonText.
     */
    val surface get() = white
    val surfaceColor get() = white
    val cardBackground get() = white
    val itemBackground get() = white
    val chipBackground get() = white
    val panelBackground get() = white
    val toolbarBackground get() = white

    /**
     * gray900 backs the primary text roles and icon, gray400 backs the secondary ones and
     * iconTint, and gray300 backs the tertiary ones and the muted icon tints.
     */
    val text get() = gray900
    val textColor get() = gray900
    val textPrimary get() = gray900
    val onSurface get() = gray900
    val textSecondary get() = gray400
    val secondaryText get() = gray400
    val secondaryColor get() = gray400
    val onSurfaceVariant get() = gray400
    val textTertiary get() = gray300
    val textMuted get() = gray300
    val placeholderText get() = gray300

    val icon get() = gray900
    val iconTint get() = gray400
    val secondaryIconTint get() = gray300
    val iconMuted get() = gray300
    val destructiveIconTint get() = error

    /**
     * Borders use gray200 for outline and buttonBorder, and gray100 for divider and cardBorder.
     */
    val outline get() = gray200
    val divider get() = gray100
    val cardBorder get() = gray100

    val button get() = accent
    val buttonBackground get() = accent
    val buttonText get() = white
    val buttonBorder get() = gray200

    /**
     * error backs danger, dangerText, negative, discountBackground and destructiveIconTint, while
     * dangerBorder takes errorPressed instead.
     */
    val danger get() = error
    val dangerText get() = error
    val dangerBorder get() = errorPressed
    val negative get() = error
    val discountBackground get() = error
    val warningBackground get() = warningLight
    val bannerIcon get() = warning

    companion object {
        /** The palette of the current composition (LocalAppColors). */
        val current: AppColors
            /**
             * The getter only reads the CompositionLocal and must be called from composition; it
             * returns the same instance as LocalAppColors.current.
             */
            @Composable @ReadOnlyComposable get() = LocalAppColors.current
    }
}
