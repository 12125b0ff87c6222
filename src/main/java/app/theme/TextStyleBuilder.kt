package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Kept apart from AppTheme.kt: TextStyleFactory calls these while its own statics are still null.

/**
 * One weight of the app's font family. The app ships no font file, so the device's sans-serif face
 * is used with the weight's variation setting.
 */
fun weightedFont(weight: FontWeight, settings: FontVariation.Settings): Font =
    Font(DeviceFontFamilyName("sans-serif"), weight, variationSettings = settings)

/** A style that sets only weight, family, size and line height (in sp). */
fun textStyle(weight: FontWeight, family: FontFamily, fontSize: Int, lineHeight: Int): TextStyle =
    TextStyle(fontSize = fontSize.sp, fontWeight = weight, fontFamily = family, lineHeight = lineHeight.sp)
