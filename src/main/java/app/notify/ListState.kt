package app.notify

import java.time.Instant

/**
 * A planned reminder with the account it was planned for ("<id>:<anonymous|real>") and the nonce
 * its WorkManager job carries.
 */
data class ListItem(
    val entry: PlannedReminder,
    val owner: String,
    val nonce: String,
) {
    /** The nonce under the name the fired-reminder update reads (DispatchingLambda kind 1). */
    val tag: String get() = nonce
}

typealias ScheduledReminder = ListItem

/**
 * The whole reminder schedule: first launch, the account it belongs to, the pending reminders,
 * the reminders already shown and the last experiment exposure sent.
 */
data class ListState(
    val firstLaunch: Instant?,
    val owner: String?,
    val items: List<ListItem>,
    val shown: List<ShownReminder>,
    val lastExposureId: String?,
) {
    /** The owner under the name the fired-reminder update reads (DispatchingLambda kind 1). */
    val ownerId: String? get() = owner
}

/** Reads and atomically rewrites the stored [ListState]. */
interface ReminderScheduleRepository {
    suspend fun load(): ListState
    suspend fun update(transform: suspend (ListState) -> ListState): ListState
}
