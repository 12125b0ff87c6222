package app.ui.shadow

import android.graphics.BlurMaskFilter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

/** A blurred shadow: blur radius, colour (with its alpha) and offset from the shape. */
@Immutable
data class Shadow(
    val radius: Dp,
    val color: Color = Color.Black,
    val offset: DpOffset = DpOffset(0.dp, 0.dp),
)

/** Draws [shadow] in the outline of [shape] behind the content. */
fun Modifier.dropShadow(shape: Shape, shadow: Shadow): Modifier = drawBehind {
    val outline = shape.createOutline(size, layoutDirection, this)
    val paint = Paint()
    paint.asFrameworkPaint().apply {
        isAntiAlias = true
        color = shadow.color.toArgb()
        val blur = shadow.radius.toPx()
        if (blur > 0f) maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
    }
    translate(shadow.offset.x.toPx(), shadow.offset.y.toPx()) {
        drawIntoCanvas { it.drawOutline(outline, paint) }
    }
}

/** The default soft card shadow of [Shadows], as a plain modifier extension. */
fun Modifier.softShadow(shape: Shape = RoundedCornerShape(16.dp), alpha: Float = 0.12f): Modifier =
    with(Shadows) { dropShadow(shape, alpha) }
