/*
 * Adds rows to lazy containers. Bookmarks go into a list as rows with dividers between them, and
 * each row reports clicks and removals as `BookmarkEvent`s carrying its URL. Tabs go into a grid
 * as cards, with the active one flagged by comparing ids against the tabs UI state.
 */
package app.bookmarks

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import app.bookmarks2.BookmarkItem
import app.browser3.Bookmark
import app.browser3.TabItem
import tabs.TabCard
import app.tabs.TabsUiState
import app.theme.LocalAppColors

internal fun LazyListScope.bookmarkItems(
    bookmarks: List<Bookmark>,
    onEvent: (BookmarkEvent) -> Unit,
    uiState: BookmarksUiState,
    isEditing: MutableState<Boolean>,
) {
    // `isEditing.value` is read per row, so toggling edit mode recomposes every row's remove
    // affordance.
    itemsIndexed(bookmarks) { index, bookmark ->
        BookmarkItem(
            bookmark,
            isEditing.value,
            Modifier,
            { onEvent(BookmarkEvent.BookmarkClicked(bookmark.url)) },
            { onEvent(BookmarkEvent.RemoveClicked(bookmark.url)) },
        )
        // No divider after the last bookmark.
        if (index < uiState.bookmarks.lastIndex) {
            // The bound comes from `uiState.bookmarks`, not the `bookmarks` argument. For example,
            // with three bookmarks in the state, rows 0 and 1 get a divider and row 2 does not.
            HorizontalDivider(color = LocalAppColors.current.divider)
        }
    }
}

internal fun LazyGridScope.tabItems(
    tabs: List<TabItem>,
    uiState: TabsUiState,
    thumbnail: @Composable (String) -> ImageBitmap?,
    onEvent: (Any) -> Unit,
) {
    // `thumbnail` is called per card with the tab id and may yield null. Both card callbacks send
    // the same `tabItem` object to `onEvent`.
    items(tabs) { tabItem ->
        TabCard(
            tabItem,
            tabItem.id == uiState.activeTabId,
            thumbnail(tabItem.id),
            Modifier,
            { onEvent(tabItem) },
            { onEvent(tabItem) },
        )
    }
}
