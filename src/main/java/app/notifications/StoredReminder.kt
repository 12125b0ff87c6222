package app.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Запланированное напоминание с его владельцем и нонсом без каких-либо системных зависимостей. */
@Serializable
@SerialName("ru.misaria.android.shared.notifications.data.StoredReminder")
internal data class StoredReminder(
    val id: String,
    val kind: String,
    val at: Long,
    val title: String,
    val body: String,
    val link: String,
    val owner: String,
    val nonce: String,
) {
    companion object
}
