package app.imageload

import androidx.compose.ui.graphics.painter.Painter

data class ErrorResult(override val painter: Painter?, val result: coil.request.ErrorResult) :
    PainterState() {
    /**
     * Prints as "Error(...)" instead of the class name.
     */
    override fun toString(): String = "Error(painter=$painter, result=$result)"
}
