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
     * Starts empty, so the screen renders before either source emits.
     */
    private val _uiState = MutableStateFlow(BookmarksUiState(emptyList(), null))
    val uiState: StateFlow<BookmarksUiState> = _uiState.asStateFlow()

    /**
     * Defaults to false when the saved state has no "fromPage" entry.
     */
    private val fromPage: Boolean = savedStateHandle.get<Boolean>("fromPage") ?: false

    init {
        // combine waits until both the tabs flow and the bookmarks flow have emitted once. After
        // that, a change in either one rebuilds the whole state. The collection stops when
        // viewModelScope is cancelled.
        combine(
            deviceRepo.tabsFlow,
            (repoImpl.target as TabSyncer).tabsState,
            ::Pair,
        ).onEach { (tabState, bookmarks) ->
            _uiState.value = BookmarksUiState(bookmarks, (tabState as Tabs).getActiveTab())
        }.launchIn(viewModelScope)
    }

    companion object {
        /** Returns the lower-cased host of [url], or an empty string if it cannot be parsed. */
        fun extractHost(url: String): String =
            runCatching { URI(url).host.orEmpty().lowercase() }.getOrDefault("")
    }
}
