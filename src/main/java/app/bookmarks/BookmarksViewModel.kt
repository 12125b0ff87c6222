/*
 * Keeps the bookmarks screen's state and handles its events. At construction it joins a tabs flow
 * from deviceRepo with the tabsState flow of repoImpl's TabSyncer into one BookmarksUiState, which
 * holds the list and the active tab and is published through uiState. onEvent reads that same
 * tabsState list to decide whether a URL is bookmarked. It then asks the repositories to add or
 * remove entries, records analytics through track, and routes or submits URLs through the holder's
 * primary and secondary objects.
 */
package app.bookmarks

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.browser.data.TabSyncer
import app.browser3.Tabs
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.shell.support.TaggedHolder
import state.LocalRepositoryHolder
import state.TabsStateHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.net.URI
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import app.browser3.SourceInput
import app.home.BrowserRoute
import app.home.HomeRoute
import app.navigation.Navigator
import state.SourceSubmitter

internal class BookmarksViewModel(
    savedStateHandle: SavedStateHandle,
    deviceRepo: TabsStateHolder,
    private val repoImpl: DecorViewHelper,
    private val getAllBookmarksUseCase: LocalRepositoryHolder,
    private val bookmarkRepository: LocalRepositoryHolder,
    private val analyticsManager: TaggedHolder,
    private val navigator: ScrollerPosition,
) : ViewModel() {
    /**
     * The state starts with an empty list and no current page. combine emits only after both flows
     * have produced a value, so until then AddCurrentPageClicked returns early.
     */
    private val _uiState = MutableStateFlow(BookmarksUiState(emptyList(), null))
    val uiState: StateFlow<BookmarksUiState> = _uiState.asStateFlow()

    /**
     * A missing key counts as false, so back then pops to the root.
     */
    private val fromPage: Boolean = savedStateHandle.get<Boolean>("fromPage") ?: false

    init {
        // Each new value from either flow rebuilds the whole state from the latest pair.
        // Collection stops when viewModelScope is cancelled.
        combine(
            deviceRepo.tabsFlow,
            (repoImpl.target as TabSyncer).tabsState,
            ::Pair,
        ).onEach { (tabState, bookmarks) ->
            _uiState.value = BookmarksUiState(bookmarks, (tabState as Tabs).getActiveTab())
        }.launchIn(viewModelScope)
    }

    /**
     * The screen's events (the bookmarks branch of the action dispatcher). The factory hands the
     * navigator and URL bus in [analyticsManager] and the analytics sink in [navigator].
     */
    fun onEvent(event: BookmarkEvent) {
        val router = analyticsManager.primary as Navigator
        // The membership checks and size counts below read this flow's current value, the same
        // list that feeds uiState.
        val bookmarks = (repoImpl.target as TabSyncer).tabsState
        when (event) {
            is BookmarkEvent.BookmarkClicked -> {
                val url = event.url
                navigator.track(
                    AnalyticsEvent(
                        AnalyticsEventType.BOOKMARK_OPENED,
                        mapOf(AnalyticsKey.HOST to extractHost(url), AnalyticsKey.OPEN_MODE to "current_tab")
                    )
                )
                // The bookmark loads in the active tab, which shows over home as the tabs sheet opens one.
                router.announce(BrowserRoute, HomeRoute)
                (analyticsManager.secondary as SourceSubmitter).submit(url, SourceInput.TEXT)
            }
            is BookmarkEvent.RemoveClicked -> {
                val url = event.url
                // An unknown URL is ignored, with no removal and no event. The count that gets
                // tracked is read after removeTab.
                if (bookmarks.value.any { it.url == url }) {
                    bookmarkRepository.repository.removeTab(url)
                    navigator.track(
                        AnalyticsEvent(
                            AnalyticsEventType.BOOKMARK_REMOVED,
                            mapOf(
                                AnalyticsKey.HOST to extractHost(url),
                                AnalyticsKey.TOTAL_COUNT to bookmarks.value.size,
                                AnalyticsKey.GESTURE to "row"
                            )
                        )
                    )
                }
            }
            AddCurrentPageClicked -> {
                // Uses the active tab captured in uiState, so with no active tab nothing happens.
                val page = uiState.value.currentPage ?: return
                val url = page.url
                val sizeBefore = bookmarks.value.size
                // A blank URL skips the toggle; adding the same page again removes the bookmark.
                if (!url.isBlank()) {
                    val store = getAllBookmarksUseCase.repository
                    if (bookmarks.value.any { it.url == url }) {
                        store.removeTab(url)
                    } else {
                        store.addTab(url, page.title)
                    }
                }
                // Growth is judged from the flow's value after the store call, so it counts only
                // if the store updates tabsState before returning. A removal or a blank URL leaves
                // the count equal or lower, so nothing is tracked.
                val sizeAfter = bookmarks.value.size
                // The add event fires only when the list grew.
                if (sizeAfter > sizeBefore) {
                    navigator.track(
                        AnalyticsEvent(
                            AnalyticsEventType.BOOKMARK_ADDED,
                            mapOf(AnalyticsKey.HOST to extractHost(url), AnalyticsKey.TOTAL_COUNT to sizeAfter)
                        )
                    )
                }
            }
            // Opened from the page, back goes back to the page.
            BookmarksBackClicked -> if (fromPage) router.back() else router.popToRoot()
        }
    }

    companion object {
        /** Returns the lower-cased host of [url], or an empty string if it cannot be parsed. */
        fun extractHost(url: String): String =
            runCatching { URI(url).host.orEmpty().lowercase() }.getOrDefault("")
    }
}
