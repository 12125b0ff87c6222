package app.imageload

/**
 * Unlike ErrorResult, a success always carries a non-null painter.
 */
data class SuccessResult(override val painter: BitmapResult, val result: SuccessDetails) :
    PainterState() {
    override fun toString(): String = "Success(painter=$painter, result=$result)"
}
