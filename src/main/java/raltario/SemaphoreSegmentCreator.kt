/*
 * A single shared function object that builds a SemaphoreSegment from an id and a previous
 * segment, passing 0 as the third argument.
 */
package raltario

import kotlinx.coroutines.sync.SemaphoreSegment

private class SemaphoreSegmentCreator private constructor() : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(p1: Long, p2: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(p1, p2, 0)

    companion object {
        @JvmField
        val instance: SemaphoreSegmentCreator = SemaphoreSegmentCreator()
    }
}
