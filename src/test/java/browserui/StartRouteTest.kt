/*
 * Builds the browser's Room database in memory and a Preferences DataStore in a temporary folder.
 * These are wired through LegacyBrowserStateImporter, the stores and SessionStore into a
 * StartRouteFlow, whose first value is read twice. The first read must both restore the legacy
 * file's searches into SearchStore and yield OnboardingRoute. After the onboarding-completed key
 * is written, a second read yields HomeRoute. The scope shared by the DataStore and EventQueue is
 * cancelled in close before the database is closed.
 */
package browserui

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.api.ApiFactory
import app.browser.data.EventQueue
import app.browser.data.LegacyBrowserStateImporter
import app.browser.data.SearchStore
import app.browser.data.TabStore
import app.browser.data.TabSyncer
import app.home.HomeRoute
import app.lambdas.SessionStore
import app.onboarding.OnboardingRoute
import app.prefs.OnboardingPreferences
import app.sync.StartRouteFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.misaria.android.browser.data.BrowserDatabase_Impl

/** The start route (job 2, ScopedViewModel's flow): browser data restored, then home or onboarding. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartRouteTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * SupervisorJob keeps one failing child from cancelling the others. The same scope goes to the
     * DataStore and the EventQueue, so close can stop both with one cancel.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>()) {
        BrowserDatabase_Impl()
    }.build()
    private val preferences = PreferenceDataStoreFactory.create(scope = scope) {
        // TemporaryFolder creates the file and it is deleted at once, so the DataStore starts with
        // no file on disk and creates it itself at that path.
        tmp.newFile("browser.preferences_pb").also { it.delete() }
    }

    @After fun close() {
        // Cancelling and joining the scope's Job waits until the DataStore and queue coroutines
        // have finished, so none of them is still running when the database closes.
        runBlocking { scope.coroutineContext[kotlinx.coroutines.Job]!!.cancelAndJoin() }
        db.close()
    }

    @Test
    fun restoresTheBrowserDataThenStartsAtOnboardingUntilItIsCompleted() = runBlocking {
        val legacy = tmp.newFile("legacy.json")
        // One search in the legacy JSON; after the first route read, SearchStore must hold exactly
        // this list.
        legacy.writeText("""{"searches":["shoes"]}""")
        val importer = LegacyBrowserStateImporter(db.tabs(), db.bookmarks(), db.searches(), preferences, legacy)
        val queue = EventQueue(scope)
        val searches = SearchStore(db.searches(), importer, queue)
        val store = SessionStore(TabStore(db.tabs(), preferences, importer, queue), TabSyncer(db.bookmarks(), importer, queue), searches)
        val onboarding = OnboardingPreferences(preferences)
        val start = StartRouteFlow(store, ApiFactory(onboarding))

        // The fresh DataStore has no onboarding flag set, so onboarding is the route, and by the
        // time it is emitted the import has already run, as the next assertion checks.
        assertSame(OnboardingRoute.INSTANCE, start.first())
        assertEquals(listOf("shoes"), searches.searches.value)

        // first() collects the flow anew, so the second read sees this flag and must now yield the
        // home route.
        preferences.edit { it[OnboardingPreferences.ONBOARDING_COMPLETED_KEY] = true }
        assertSame(HomeRoute, start.first())
    }
}
