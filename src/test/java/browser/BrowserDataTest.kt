/*
 * Tests LegacyBrowserStateImporter against an in-memory Room database and a fresh Preferences
 * DataStore. Tabs, bookmarks and recent searches are copied from a legacy JSON file once. A second
 * run reads nothing, whether the file has changed since or could not be parsed. Tabs and bookmarks
 * are read back with raw SQL ordered by position, while searches go through the DAO's
 * recentSearches.
 */
package browser

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.room.util.performSuspending
import androidx.test.core.app.ApplicationProvider
import app.browser.data.BookmarkEntity
import app.browser.data.LegacyBrowserStateImporter
import app.browser.data.recentSearches
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrowserDataTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * SupervisorJob keeps one failing DataStore child from cancelling the others. The scope is
     * cancelled and joined in close before the database is closed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The database lives in memory, so nothing carries over between tests. The factory lambda
     * hands Room its generated implementation.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>()) {
        BrowserDatabase_Impl()
    }.build()

    @After fun close() {
        // Waits until the DataStore coroutines have actually stopped, so none is still running
        // when the database closes.
        runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }
        db.close()
    }

    /**
     * newFile reserves a unique path in the temporary folder, and the file is deleted at once, so
     * the store starts with nothing on disk. The second run in each test reuses this importer, and
     * so this same store.
     */
    private fun importer(legacy: java.io.File) = LegacyBrowserStateImporter(
        db.tabs(), db.bookmarks(), db.searches(),
        PreferenceDataStoreFactory.create(scope = scope) { tmp.newFile("browser.preferences_pb").also { it.delete() } },
        legacy,
    )

    /**
     * The query runs read-only and outside a transaction.
     */
    private suspend fun tabIds(): List<String> = performSuspending(db, true, false) { c ->
        val st = c.prepare("SELECT id FROM tabs ORDER BY position")
        // The statement is closed in finally, so a failing step still releases it. Ids come back
        // in position order.
        try { buildList { while (st.step()) add(st.getText(0)) } } finally { st.close() }
    }

    private suspend fun bookmarks(): List<BookmarkEntity> = performSuspending(db, true, false) { c ->
        val st = c.prepare("SELECT url, title, position FROM bookmarks ORDER BY position")
        try { buildList { while (st.step()) add(BookmarkEntity(st.getText(0), st.getText(1), st.getLong(2))) } } finally { st.close() }
    }

    @Test
    fun legacyImportCopiesStateOnceAndKeepsOrder() = runBlocking {
        val legacy = tmp.newFile("legacy.json")
        // The first tab has no title and the second has one. The searches hold a duplicate, and
        // the top-level "extra" key is one the import has to tolerate.
        legacy.writeText(
            """{"tabs":[{"id":"a","url":"https://a.example/"},{"id":"b","url":"https://b.example/","title":"B"}],
               "activeTabId":"b","bookmarks":[{"id":"1","url":"https://x.example/","title":"X"}],
               "searches":["shoes","phone","shoes"],"extra":1}""",
        )
        val importer = importer(legacy)
        importer.importLegacyState()

        assertEquals(listOf("a", "b"), tabIds())
        // The legacy bookmark id "1" is not part of the compared entity; position 0 is the
        // bookmark's place in the list.
        assertEquals(listOf(BookmarkEntity("https://x.example/", "X", 0)), bookmarks())
        // Duplicates dropped, earlier entries newer.
        assertEquals(listOf("shoes", "phone"), db.searches().recentSearches().map { it.query })

        // A second run does not read the file again, even when it changed.
        legacy.writeText("""{"tabs":[{"id":"c"}],"activeTabId":"c"}""")
        // Same importer, so this run must find the import already done.
        importer.importLegacyState()
        assertEquals(listOf("a", "b"), tabIds())
    }

    @Test
    fun brokenLegacyFileImportsNothingAndIsNotRetried() = runBlocking {
        val legacy = tmp.newFile("legacy.json")
        legacy.writeText("{not json")
        val importer = importer(legacy)
        importer.importLegacyState()
        // Unparseable JSON leaves the tabs table empty instead of failing the call.
        assertEquals(emptyList<String>(), tabIds())
        legacy.writeText("""{"tabs":[{"id":"c"}]}""")
        // The file is valid JSON now, yet nothing is imported, so a failed import also counts as
        // done.
        importer.importLegacyState()
        assertEquals(emptyList<String>(), tabIds())
    }
}
