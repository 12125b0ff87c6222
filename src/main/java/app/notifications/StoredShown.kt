/*
 * Serializable shown-reminder entry, with its kind as a ListItemSource constant name and its time
 * as epoch milliseconds, as written by StoredSchedule.fromDomain.
 */
package app.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Показанное напоминание в локальном формате хранения. */
@Serializable
@SerialName("ru.misaria.android.shared.notifications.data.StoredShown")
internal data class StoredShown(
    val kind: String,
    val at: Long,
) {
  companion object
}
