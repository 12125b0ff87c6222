/*
 * Carries a current instant and its time zone as a task event.
 */
package app.cashback2

import java.time.Instant
import java.time.ZoneId

internal data class CalendarTick(val now: Instant, val zone: ZoneId) : TaskEvent
