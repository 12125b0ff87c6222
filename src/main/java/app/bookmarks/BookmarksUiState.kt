/*
 * Holds the bookmark list and the active tab, null when none.
 */
package app.bookmarks

import app.browser3.Bookmark
import app.browser3.TabItem

data class BookmarksUiState(
    val bookmarks: List<Bookmark>,
    val currentPage: TabItem?,
)
