/*
 * Round-trips ListState through ReminderScheduleStore, which is backed by a Preferences DataStore
 * in a temp directory. update takes a function of the current state and returns what it stored,
 * and load reads it back. A missing value and one that fails to parse both load as the empty
 * ListState.
 */
package notify

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.notifications.ReminderScheduleStore
import app.notify.ListItem
import app.notify.ListState
import app.notify.PlannedReminder
import app.notify.ReminderKind
import app.notify.ShownReminder
import java.io.File
import java.nio.file.Files
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ReminderScheduleStoreTest {
    private val dir: File = Files.createTempDirectory("reminders").toFile()
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The store and the test share this DataStore, so the test can write a raw string under the
     * key the store reads.
     */
    private val preferences = PreferenceDataStoreFactory.create(scope = scope) { File(dir, "test.preferences_pb") }
    private val store = ReminderScheduleStore(preferences)

    @After
    fun tearDown() {
        scope.cancel()
        dir.deleteRecursively()
    }

    @Test
    fun aScheduleWrittenByUpdateIsReadBack() = runBlocking {
        val reminder = PlannedReminder("reminder.daily_bonus.2026-12-15T11:00", ReminderKind.DAILY_BONUS, Instant.ofEpochMilli(1_700_000_000_000), "Бонус", "Заберите", "shopperapp://cashback")
        val state = ListState(
            firstLaunch = Instant.ofEpochMilli(1_600_000_000_000),
            owner = "42:real",
            items = listOf(ListItem(reminder, "42:real", "n1")),
            shown = listOf(ShownReminder(ReminderKind.RETENTION_1D, Instant.ofEpochMilli(1_650_000_000_000))),
            lastExposureId = null,
        )
        // update returns the state it wrote, equal to the one the function gave.
        assertEquals(state, store.update { state })
        assertEquals(state, store.load())
    }

    @Test
    fun missingOrUnreadableStateIsAnEmptySchedule() = runBlocking {
        val empty = ListState(null, null, emptyList(), emptyList(), null)
        assertEquals(empty, store.load())
        // Malformed text under the store's key still loads as the empty state instead of throwing.
        preferences.edit { it[stringPreferencesKey("reminder_schedule_state")] = "{not json" }
        assertEquals(empty, store.load())
    }
}
