package app.notify

/**
 * One reminder event: its [type] (the reminder kind, whose [ReminderKind.key] names the
 * notification kind) and the [payload] it carries.
 */
data class EventRecord(
    val type: ReminderKind,
    val payload: String,
)
