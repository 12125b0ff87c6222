/*
 * Failed-load painter state: holds an optional painter and Coil's error result, returned by
 * getPainter and printed as Error(...).
 */
package app.imageload

import androidx.compose.ui.graphics.painter.Painter

data class ErrorResult(@get:JvmName("painterValue") val painter: Painter?, val result: coil.request.ErrorResult) :
    PainterState() {
    override fun getPainter(): Painter? = painter

    override fun toString(): String = "Error(painter=$painter, result=$result)"
}
