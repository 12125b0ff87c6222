/*
 * Tests the browser's stored state against an in-memory Room database and a Preferences DataStore
 * whose file lives in a temporary folder. One test writes a legacy JSON file, builds the importer
 * and SearchStore over it, and checks what run() loads. The other applies PreferenceEditSuspend
 * edits in two modes and reads the DataStore back. Both share an IO scope that runs DataStore and
 * EventQueue work, and teardown cancels it before the database closes.
 */
package browserui

import android.app.Application
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.browser.data.EventQueue
import app.browser.data.LegacyBrowserStateImporter
import app.browser.data.PreferenceEditSuspend
import app.browser.data.SearchStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.misaria.android.browser.data.BrowserDatabase_Impl

/** The browser data store (job 8): recent searches from the database, the stored active tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrowserStoreTest {
    @get:Rule val tmp = TemporaryFolder()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>()) {
        BrowserDatabase_Impl()
    }.build()
    /**
     * This field is built before the TemporaryFolder rule runs; the file lambda is only invoked
     * when the store is first used inside a test, by which time the folder exists.
     */
    private val preferences = PreferenceDataStoreFactory.create(scope = scope) {
        tmp.newFile("browser.preferences_pb").also { it.delete() }
    }

    @After fun close() {
        runBlocking { scope.coroutineContext[kotlinx.coroutines.Job]!!.cancelAndJoin() }
        db.close()
    }

    /**
     * Wraps a value, a null and a mode as the edit lambda DataStore.edit takes; mode 0 stores the
     * active tab and mode 1 removes keys by prefix, as the second test shows.
     */
    @Suppress("UNCHECKED_CAST")
    private fun edit(value: String, mode: Int) =
        PreferenceEditSuspend(value, null, mode) as suspend (MutablePreferences) -> Unit

    @Test
    fun searchStoreLoadsImportedSearchesNewestFirst() = runBlocking {
        val legacy = tmp.newFile("legacy.json")
        legacy.writeText("""{"searches":["shoes","phone","shoes","lamp"]}""")
        val importer = LegacyBrowserStateImporter(db.tabs(), db.bookmarks(), db.searches(), preferences, legacy)
        val store = SearchStore(db.searches(), importer, EventQueue(scope))
        // Before run() nothing is loaded, even though the legacy file already exists.
        assertEquals(emptyList<String>(), store.searches.value)
        store.run()
        // Four legacy entries with one repeat become three, the repeated search keeping its first
        // position.
        assertEquals(listOf("shoes", "phone", "lamp"), store.searches.value)
    }

    @Test
    fun activeTabIsStoredUnderTheKeyTheImporterReadsAndPrefixedKeysAreCleared() = runBlocking {
        preferences.edit(edit("tab-2", 0))
        // Mode 0 writes under the importer's ACTIVE_TAB_KEY, so the store and the importer use the
        // same key.
        assertEquals("tab-2", preferences.data.first()[LegacyBrowserStateImporter.ACTIVE_TAB_KEY])

        val refresh7 = stringPreferencesKey("order_refresh_7_a")
        val refresh70 = stringPreferencesKey("order_refresh_70_a")
        preferences.edit { it[refresh7] = "x"; it[refresh70] = "y" }
        // Mode 1 drops every key starting with the prefix; the trailing underscore keeps 70 apart
        // from 7.
        preferences.edit(edit("order_refresh_7_", 1))
        val left = preferences.data.first()
        assertEquals(null, left[refresh7])
        assertEquals("y", left[refresh70])
        // The prefix removal leaves unrelated keys, such as the active tab, in place.
        assertEquals("tab-2", left[LegacyBrowserStateImporter.ACTIVE_TAB_KEY])
    }
}
