/*
 * Shadow modifiers in one shared style. dropShadow applies a single dark shadow with an 8dp
 * radius, offset 4dp down, in the given shape and alpha. cardShadow stacks two circular shadows: a
 * faint black one, then one in the light tint. The extensions are members of the object, so
 * callers need the object in scope to use them.
 */
package app.ui.shadow

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

object Shadows {
    val shadowColorDark = Color(0xFF1C1B48)
    val shadowColorLight = Color(0xFF6256FF)

    fun Modifier.dropShadow(
        shape: Shape = RoundedCornerShape(16.dp),
        alpha: Float = 0.12f
    ): Modifier {
        // copy changes only the alpha, so the default of 0.12 draws the dark color at 12% opacity.
        return this.dropShadow(
            shape,
            Shadow(
                radius = 8.dp,
                color = shadowColorDark.copy(alpha = alpha),
                offset = DpOffset(0.dp, 4.dp),
            )
        )
    }

    fun Modifier.cardShadow(): Modifier {
        return this
            .dropShadow(
                CircleShape,
                Shadow(
                    radius = 16.dp,
                    color = Color.Black.copy(alpha = 0.1f),
                    offset = DpOffset(0.dp, 8.dp),
                )
            )
            .dropShadow(
                CircleShape,
                Shadow(
                    radius = 24.dp,
                    color = shadowColorLight.copy(alpha = 0.2f),
                    offset = DpOffset(0.dp, 4.dp),
                )
            )
    }

}
