package app.notify

import java.time.Instant

/**
 * Describes a reminder scheduled for a given instant with its text and link.
 */
data class PlannedReminder(
    val id: String,
    val kind: ReminderKind,
    val at: Instant,
    val title: String,
    val body: String,
    val link: String,
) {
    /** [id] and [kind] under the names the fired-reminder update reads (DispatchingLambda kind 1). */
    val key: String get() = id
    val source: ReminderKind get() = kind
}
