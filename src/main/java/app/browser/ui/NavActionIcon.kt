/*
 * Draws the browser toolbar's navigation action icon. It shows a close glyph whenever clearing or
 * stopping is possible, and otherwise a refresh arrow built locally as a vector. Its accessibility
 * label names the action that applies.
 */
package app.browser.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import app.theme.LocalAppColors
import com.vffin.browsershell.R

/**
 * Built once when the file is first loaded and reused on every recomposition. It has a 24-by-24
 * viewport drawn at 24dp by default, and autoMirror false keeps it unflipped in right-to-left
 * layouts.
 */
private val refreshIcon: ImageVector =
    ImageVector.Builder(
            name = "Outlined.Refresh",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
            autoMirror = false,
        )
        .apply {
            // The black fill never shows, because Icon draws the vector through its tint color.
            path(fill = SolidColor(Color.Black)) {
                moveTo(17.65f, 6.35f)
                curveTo(16.2f, 4.9f, 14.21f, 4f, 12f, 4f)
                curveToRelative(-4.42f, 0f, -7.99f, 3.58f, -7.99f, 8f)
                reflectiveCurveToRelative(3.57f, 8f, 7.99f, 8f)
                curveToRelative(3.73f, 0f, 6.84f, -2.55f, 7.73f, -6f)
                horizontalLineToRelative(-2.08f)
                curveToRelative(-0.82f, 2.33f, -3.04f, 4f, -5.65f, 4f)
                curveToRelative(-3.31f, 0f, -6f, -2.69f, -6f, -6f)
                reflectiveCurveToRelative(2.69f, -6f, 6f, -6f)
                curveToRelative(1.66f, 0f, 3.14f, 0.69f, 4.22f, 1.78f)
                lineTo(13f, 11f)
                horizontalLineToRelative(7f)
                verticalLineTo(4f)
                lineToRelative(-2.35f, 2.35f)
                close()
            }
        }
        .build()

@Composable
fun NavActionIcon(showClear: Boolean, showStop: Boolean) {
    // If both flags are true, the Close glyph is used and the label checks showClear first, so it
    // reads as clear rather than stop. Only when both flags are false do the refresh glyph and
    // reload label appear.
    Icon(
        imageVector = if (showClear || showStop) Icons.Filled.Close else refreshIcon,
        contentDescription =
            stringResource(
                when {
                    showClear -> R.string.home_browser_clear
                    showStop -> R.string.home_browser_stop
                    else -> R.string.home_browser_reload
                }
            ),
        modifier = Modifier.size(18.dp),
        tint = LocalAppColors.current.textSecondary,
    )
}
