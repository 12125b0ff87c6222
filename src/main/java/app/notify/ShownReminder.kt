/*
 * Records which reminder kind was shown and at what instant.
 */
package app.notify

import java.time.Instant

data class ShownReminder(val kind: ReminderKind, val at: Instant)
