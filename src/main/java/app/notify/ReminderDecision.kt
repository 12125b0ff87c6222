package app.notify

/**
 * What one planning pass decided for the daily-bonus reminder experiment; the scheduler reports
 * [ScheduledDecision] as "scheduled" and every other decision as "held_out".
 */
sealed interface ReminderDecision

/** The reminder is planned: [reminder] is the entry handed to WorkManager. */
data class ScheduledDecision(val reminder: ListItem) : ReminderDecision

/** The experiment keeps this account out: no daily-bonus reminder is planned. */
data object HeldOutDecision : ReminderDecision

/**
 * One planning pass: the schedule to store, the jobs to cancel and to enqueue, and the experiment
 * decision to report (null when there is nothing new to report).
 */
data class ReconcileResult(
    val stored: ListState,
    val toCancel: List<ListItem>,
    val toSchedule: List<ListItem>,
    val decision: ReminderDecision?,
)
