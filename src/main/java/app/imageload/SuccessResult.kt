/*
 * Successful-load painter state: pairs a non-null painter with Coil's success result, returned by
 * getPainter and printed as Success(...).
 */
package app.imageload

import androidx.compose.ui.graphics.painter.Painter

data class SuccessResult(@get:JvmName("painterValue") val painter: Painter, val result: coil.request.SuccessResult) :
    PainterState() {
    override fun getPainter(): Painter = painter

    override fun toString(): String = "Success(painter=$painter, result=$result)"
}
