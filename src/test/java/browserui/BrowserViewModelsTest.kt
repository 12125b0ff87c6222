/*
 * Builds BookmarksViewModel from a TabStore and a TabSyncer that share one EventQueue, importer
 * and DataStore. The active tab and the bookmark list are seeded by writing their flows directly
 * rather than through the database. After each change the main looper is idled before uiState is
 * compared. The first test checks the current page and the bookmark list, including a removal. The
 * second toggles the current page as a bookmark, checks which analytics events fire, and sends a
 * bookmark click through a ChannelHolder as a SubmitRequest.
 */
package browserui

// Pending: compiles once app/shell/support/TaggedHolder (waits on TabManager, u0_2) and the state
// holders' members (TabsRequestsHolder/BrowserState with their kind flag) are in the build.

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import analytics.AnalyticsSink
import app.bookmarks.AddCurrentPageClicked
import app.bookmarks.BookmarkEvent
import app.bookmarks.BookmarksViewModel
import app.browser.data.ChannelHolder
import app.browser3.SourceInput
import app.browser3.SubmitRequest
import state.SourceSubmitter
import app.browser.data.EventQueue
import app.browser.data.LegacyBrowserStateImporter
import app.browser.data.TabStore
import app.browser.data.TabSyncer
import app.browser3.Tab
import app.browser3.Tabs
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.navigation.Navigator
import app.shell.support.TaggedHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.misaria.android.browser.data.BrowserDatabase_Impl
import state.LocalRepositoryHolder
import state.TabsStateHolder

/** Bookmarks screen (job 7) through SF2 2's argument forms: state, add current page, open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrowserViewModelsTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Runs the DataStore and EventQueue work; close() cancels and joins it before the database
     * closes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>()) { BrowserDatabase_Impl() }.build()
    private val preferences = PreferenceDataStoreFactory.create(scope = scope) { tmp.newFile("b.preferences_pb").also { it.delete() } }
    /**
     * Lazy so the legacy file is created only inside a test, after the TemporaryFolder rule has
     * made the folder.
     */
    private val importer by lazy { LegacyBrowserStateImporter(db.tabs(), db.bookmarks(), db.searches(), preferences, tmp.newFile("legacy.json")) }

    @After fun close() {
        runBlocking { scope.coroutineContext[kotlinx.coroutines.Job]!!.cancelAndJoin() }
        db.close()
    }

    @Test
    fun bookmarksShowTheStoredListAndTheActiveTabAsTheCurrentPage() = runBlocking {
        val queue = EventQueue(scope)
        val tabs = TabStore(db.tabs(), preferences, importer, queue)
        val bookmarks = TabSyncer(db.bookmarks(), importer, queue)
        val page = Tab("t1", "https://www.ozon.ru/product/1", "Чайник")
        // Writing the flow directly makes t1 the only tab and the active one.
        tabs.tabsFlow.value = Tabs(listOf(page), "t1")
        bookmarks.tabsFlow.value = listOf(app.browser.data.LegacyBookmark("https://www.wildberries.ru/", "WB"))
        // Both LocalRepositoryHolder instances wrap the same bookmark syncer, with different
        // numbers; TaggedHolder gets no submitter here, and this test sends no bookmark click.
        val vm = BookmarksViewModel(
            SavedStateHandle(), TabsStateHolder(tabs), DecorViewHelper(bookmarks),
            LocalRepositoryHolder(bookmarks, 1), LocalRepositoryHolder(bookmarks, 0),
            TaggedHolder(Navigator(), null as state.SourceSubmitter?),
            ScrollerPosition(object : AnalyticsSink { override fun trackEvent(event: analytics.AnalyticsEvent) {} }),
        )
        // Lets the view model's main-thread work catch up before uiState is read.
        ShadowLooper.idleMainLooper()
        assertEquals(page, vm.uiState.value.currentPage)
        assertEquals(listOf("https://www.wildberries.ru/"), vm.uiState.value.bookmarks.map { it.url })
        // Removing a bookmark updates the screen at once (the database write is queued).
        bookmarks.removeTab("https://www.wildberries.ru/")
        // The looper is idled again so the removal reaches uiState.
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), vm.uiState.value.bookmarks.map { it.url })
    }

    @Test
    fun addCurrentPageTogglesTheBookmarkAndAClickOpensItThroughTheUrlBus() = runBlocking {
        val queue = EventQueue(scope)
        val tabs = TabStore(db.tabs(), preferences, importer, queue)
        // Bookmarks start empty in this test; only the toggle below adds one.
        val bookmarks = TabSyncer(db.bookmarks(), importer, queue)
        val page = Tab("t1", "https://www.ozon.ru/product/1", "Чайник")
        tabs.tabsFlow.value = Tabs(listOf(page), "t1")
        // The submitter given to TaggedHolder sends into this holder, so the click can be read
        // back from its channel.
        val bus = ChannelHolder()
        val events = ArrayList<String>()
        val vm = BookmarksViewModel(
            SavedStateHandle(), TabsStateHolder(tabs), DecorViewHelper(bookmarks),
            LocalRepositoryHolder(bookmarks, 1), LocalRepositoryHolder(bookmarks, 0),
            TaggedHolder(Navigator(), SourceSubmitter(bus)),
            ScrollerPosition(object : AnalyticsSink { override fun trackEvent(event: analytics.AnalyticsEvent) { events.add(event.name.name) } }),
        )
        ShadowLooper.idleMainLooper()
        vm.onEvent(AddCurrentPageClicked)
        // The current page's url is now the only bookmark.
        assertEquals(listOf(page.url), bookmarks.tabsState.value.map { it.url })
        // Adding the same page again removes it; only the growth is reported.
        vm.onEvent(AddCurrentPageClicked)
        assertEquals(emptyList<String>(), bookmarks.tabsState.value.map { it.url })
        // Two clicks, one event: the removal emits nothing.
        assertEquals(listOf("BOOKMARK_ADDED"), events)

        vm.onEvent(BookmarkEvent.BookmarkClicked("https://www.wildberries.ru/"))
        // The click arrives as a text submission of the bookmark url; getOrNull yields null if
        // nothing was sent, which would fail the comparison.
        assertEquals(SubmitRequest("https://www.wildberries.ru/", SourceInput.TEXT), bus.channel.tryReceive().getOrNull())
    }
}
