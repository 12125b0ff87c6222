package app.bookmarks

/** The bookmarks screen's "add current page" row: adds the active tab's page, or removes it when already bookmarked. */
object AddCurrentPageClicked : BookmarkEvent

/** The bookmarks screen's back arrow. */
object BookmarksBackClicked : BookmarkEvent
