package app.imageload

data class ErrorResult(override val painter: BitmapResult?, val result: ErrorDetails) :
    PainterState() {
    /**
     * Prints as "Error(...)" instead of the class name.
     */
    override fun toString(): String = "Error(painter=$painter, result=$result)"
}
