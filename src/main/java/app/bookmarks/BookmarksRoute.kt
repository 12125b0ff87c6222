package app.bookmarks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Navigation route of the bookmarks screen; [fromPage] is true when it is opened from a browser
 * page (BookmarksViewModel reads it from the saved state).
 */
@Serializable
@SerialName("ru.misaria.android.feature.bookmarks.presentation.BookmarksRoute")
data class BookmarksRoute(val fromPage: Boolean = false)
