/*
 * Keeps the whole reminder schedule as one JSON string in DataStore, converting through
 * StoredSchedule. Reads fall back to an empty ListState when nothing valid is stored. update
 * performs read, transform and write inside a single DataStore edit, so concurrent updates apply
 * one after another.
 */
package app.notifications

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.notify.ListState
import app.notify.ReminderScheduleRepository
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/** Thin key-value store for the entire serialized reminder schedule state. */
class ReminderScheduleStore(
    private val preferences: DataStore<Preferences>,
) : ReminderScheduleRepository {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Null or undecodable text yields ListState(null, null, emptyList(), emptyList(), null), so
     * load and update never fail on bad stored data.
     */
    private fun decode(text: String?): ListState {
        text?.let {
            runCatching {
                json.decodeFromString<StoredSchedule>(it).toDomain()
            }.getOrNull()?.let { return it }
        }
        return ListState(null, null, emptyList(), emptyList(), null)
    }

    override suspend fun load(): ListState =
        decode(preferences.data.first()[REMINDER_SCHEDULE_STATE_KEY])

    /**
     * The transform sees the value stored at that moment inside the edit. If it throws, nothing is
     * written and the exception reaches the caller.
     */
    override suspend fun update(transform: suspend (ListState) -> ListState): ListState {
        var result: ListState? = null
        preferences.edit { preferences ->
            val current = decode(preferences[REMINDER_SCHEDULE_STATE_KEY])
            val next = transform(current)
            result = next
            // Written in the stored shape that decode reads back.
            preferences[REMINDER_SCHEDULE_STATE_KEY] = json.encodeToString(StoredSchedule.fromDomain(next))
        }
        // result is assigned inside the edit block, which has run by the time edit returns.
        return checkNotNull(result)
    }

    private companion object {
        val REMINDER_SCHEDULE_STATE_KEY =
            stringPreferencesKey("reminder_schedule_state")
    }
}
