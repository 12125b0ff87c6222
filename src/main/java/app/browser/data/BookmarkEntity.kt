/*
 * Room entity for a bookmarks row, keyed by its URL.
 */
package app.browser.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookmarks")
public data class BookmarkEntity(
    @PrimaryKey val url: String,
    val title: String,
    val position: Long,
)
