/*
 * A search row keyed by its query text, so each query appears at most once in the table.
 */
package app.browser.data

import androidx.room.Entity

@Entity(tableName = "searches", primaryKeys = ["query"])
data class SearchEntity(val query: String, val usedAt: Long)
