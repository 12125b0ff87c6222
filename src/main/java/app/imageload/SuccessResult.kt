package app.imageload

import androidx.compose.ui.graphics.painter.Painter

/**
 * Unlike ErrorResult, a success always carries a non-null painter.
 */
data class SuccessResult(override val painter: Painter, val result: coil.request.SuccessResult) :
    PainterState() {
    override fun toString(): String = "Success(painter=$painter, result=$result)"
}
