/*
 * Row events for opening or removing a bookmark, keyed by its URL.
 */
package app.bookmarks

sealed interface BookmarkEvent {
    data class BookmarkClicked(
        val url: String,
    ) : BookmarkEvent

    data class RemoveClicked(
        val url: String,
    ) : BookmarkEvent
}
