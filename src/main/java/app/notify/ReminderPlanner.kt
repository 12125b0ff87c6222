package app.notify

import app.cashback.model.BonusBoard
import app.cashback.model.CashbackState
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.UUID

/** The local hours a daily-bonus reminder may fire at. */
private val BONUS_HOURS = listOf(12, 20)

/**
 * Plans the daily-bonus reminder against the stored schedule. Pending reminders of another
 * account, or of any account while pushes are off, are cancelled; [reminderEnabled] true plans the
 * reminder for the next bonus still to take, false drops it, null (no fresh bonus data or no
 * experiment answer) leaves the planned one as it is. An unchanged entry keeps its job and nonce.
 */
fun ListState.reconcile(
    accountKey: String?,
    now: Instant,
    pushOn: Boolean,
    state: CashbackState,
    zone: ZoneId,
    reminderEnabled: Boolean?,
): ReconcileResult {
    val keep = items.filter { accountKey != null && pushOn && it.owner == accountKey }.toMutableList()
    var decision: ReminderDecision? = null
    var exposure = lastExposureId
    val toSchedule = ArrayList<ListItem>()
    if (accountKey != null && pushOn && reminderEnabled != null) {
        val planned = if (reminderEnabled) state.bonus?.let { nextBonusReminder(it, now, zone) } else null
        val current = keep.filter { it.entry.kind == ReminderKind.DAILY_BONUS }
        val same = current.firstOrNull { it.entry == planned }
        keep.removeAll { it.entry.kind == ReminderKind.DAILY_BONUS && it !== same }
        val item = same ?: planned?.let { ListItem(it, accountKey, UUID.randomUUID().toString()) }
        if (item != null && same == null) {
            keep.add(item)
            toSchedule.add(item)
        }
        // Each exposure (a planned reminder, or the hold-out of this account) is reported once.
        val exposureId = if (reminderEnabled) item?.entry?.id else "held_out.$accountKey"
        if (exposureId != null && exposureId != lastExposureId) {
            exposure = exposureId
            decision = if (item != null) ScheduledDecision(item) else HeldOutDecision
        }
    }
    val toCancel = items.filter { old -> keep.none { it === old } }
    return ReconcileResult(
        stored = copy(
            firstLaunch = firstLaunch ?: now,
            owner = accountKey,
            items = keep.sortedBy { it.entry.at },
            lastExposureId = exposure,
        ),
        toCancel = toCancel,
        toSchedule = toSchedule,
        decision = decision,
    )
}

/**
 * The reminder for the bonus still to take: today's, at the next free hour today, while it is not
 * claimed; once it is claimed, the next day's at noon tomorrow. Null when nothing is left to take.
 */
internal fun nextBonusReminder(board: BonusBoard, now: Instant, zone: ZoneId): PlannedReminder? {
    val days = board.days.sortedBy { it.number }
    val current = days.firstOrNull { it.isCurrent } ?: return null
    val today = now.atZone(zone).toLocalDate()
    val (day, at) = if (current.status != "CLAIMED") {
        val at = BONUS_HOURS.map { atHour(today, it, zone) }.firstOrNull { it.isAfter(now) } ?: return null
        current to at
    } else {
        // After the last day the board starts again from its first day.
        val next = days.firstOrNull { it.number > current.number } ?: days.first()
        next to atHour(today.plusDays(1), BONUS_HOURS.first(), zone)
    }
    val kind = ReminderKind.DAILY_BONUS
    return PlannedReminder(
        // "reminder.{kind}.{yyyy-MM-ddTHH:mm}" in local time.
        id = "reminder.${kind.key}." + at.atZone(zone).toLocalDateTime().toString().take(16),
        kind = kind,
        at = at,
        title = "Ежедневный бонус",
        body = "Сегодня ${day.number}-й день\u00a0\u2014 заберите ${formatRubles(day.amount)}.",
        link = "shopperapp://cashback",
    )
}

private fun atHour(date: LocalDate, hour: Int, zone: ZoneId): Instant =
    date.atTime(LocalTime.of(hour, 0)).atZone(zone).toInstant()

/** 1500.50 becomes "1500,5 ₽": no grouping, a no-break space before the sign. */
private fun formatRubles(amount: BigDecimal): String =
    amount.stripTrailingZeros().toPlainString().replace('.', ',') + "\u00a0\u20bd"
