/*
 * Takes dates from a new default Calendar on each call, nanoTime from the monotonic clock and
 * milliseconds from the wall clock.
 */
package app.ui2

import com.posthog.internal.PostHogDateProvider as DateProvider
import java.util.Calendar
import java.util.Date

class SystemClock2 : DateProvider {
    override fun currentDate(): Date =
            Calendar.getInstance().time

    /**
     * A negative seconds value gives a date in the past.
     */
    override fun addSecondsToCurrentDate(seconds: Int): Date =
            Calendar.getInstance().apply { this.add(Calendar.SECOND, seconds) }.time

    override fun nanoTime(): Long =
        System.nanoTime()

    override fun currentTimeMillis(): Long =
        System.currentTimeMillis()
}
