package rewards

/** Where a task sync records that the task of an offer was seen. */
fun interface TaskMarkers {
    fun mark(offerId: Int)
}
