package app.cashback.model

import java.time.LocalDate
import java.time.ZoneId

/** A local calendar day in a zone: the daily bonus starts over when either changes. */
data class CalendarDay(val date: LocalDate, val zone: ZoneId)
