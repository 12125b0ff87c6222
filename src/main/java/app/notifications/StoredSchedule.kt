package app.notifications

import app.notify.ListItem
import app.notify.ListItemSource
import app.notify.ListState
import app.notify.PlannedReminder
import app.notify.ShownReminder
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Чистая модель списка напоминаний без каких-либо системных зависимостей. */
@Serializable
@SerialName("ru.misaria.android.shared.notifications.data.StoredSchedule")
internal data class StoredSchedule(
    val firstLaunch: Long? = null,
    val owner: String? = null,
    val pending: List<StoredReminder> = emptyList(),
    val shown: List<StoredShown> = emptyList(),
    val lastExposureId: String? = null,
) {
    /**
     * valueOf throws IllegalArgumentException if a stored kind is not the name of a ListItemSource
     * constant. A null firstLaunch stays null.
     */
    fun toDomain(): ListState = ListState(
        firstLaunch = firstLaunch?.let { Instant.ofEpochMilli(it) },
        owner = owner,
        items = pending.map {
            // The stored owner and nonce go on the ListItem, not inside PlannedReminder.
            ListItem(
                PlannedReminder(
                    id = it.id,
                    kind = ListItemSource.valueOf(it.kind),
                    at = Instant.ofEpochMilli(it.at),
                    title = it.title,
                    body = it.body,
                    link = it.link,
                ),
                owner = it.owner,
                nonce = it.nonce,
            )
        },
        shown = shown.map { ShownReminder(ListItemSource.valueOf(it.kind), Instant.ofEpochMilli(it.at)) },
        lastExposureId = lastExposureId,
    )

    companion object {
        /** The stored form of [state]: kinds by constant name, times as epoch milliseconds. */
        fun fromDomain(state: ListState): StoredSchedule = StoredSchedule(
            firstLaunch = state.firstLaunch?.toEpochMilli(),
            owner = state.owner,
            pending = state.items.map {
                // Flattens the wrapped entry next to the item's owner and nonce. For example, an
                // instant one second after the epoch is stored as at = 1000, and any
                // sub-millisecond part is dropped.
                StoredReminder(
                    id = it.entry.id,
                    kind = it.entry.kind.name,
                    at = it.entry.at.toEpochMilli(),
                    title = it.entry.title,
                    body = it.entry.body,
                    link = it.entry.link,
                    owner = it.owner,
                    nonce = it.nonce,
                )
            },
            shown = state.shown.map { StoredShown(it.kind.name, it.at.toEpochMilli()) },
            lastExposureId = state.lastExposureId,
        )
    }
}
