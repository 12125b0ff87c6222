package app.browser.data

import androidx.room.util.performSuspending
import androidx.sqlite.execSQL

// The DAO calls the decompiled callers make on the browser database holders that have no body of
// their own: each replaces a whole table in one transaction, or reads recent searches.

suspend fun PreferencesHolder.replaceFromImport(tabs: List<TabEntity>) {
    performSuspending(client, false, true) { connection ->
        connection.execSQL("DELETE FROM tabs")
        cache.upsert(connection, tabs)
    }
}

suspend fun ConfigHolder.replaceFromImport(bookmarks: List<BookmarkEntity>) {
    performSuspending(client, false, true) { connection ->
        connection.execSQL("DELETE FROM bookmarks")
        cache.upsert(connection, bookmarks)
    }
}

suspend fun SessionHolder.replaceFromImport(searches: List<SearchEntity>) {
    performSuspending(client, false, true) { connection ->
        connection.execSQL("DELETE FROM searches")
        cache.upsert(connection, searches)
    }
}

/** The 30 newest searches, newest first (the same cap the pruning keeps). */
suspend fun SessionHolder.recentSearches(): List<SearchEntity> =
    performSuspending(client, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM searches ORDER BY usedAt DESC LIMIT ?")
        try {
            statement.bindLong(1, 30L)
            val result = ArrayList<SearchEntity>()
            while (statement.step()) result.add(SearchEntity(statement.getText(0), statement.getLong(1)))
            result
        } finally {
            statement.close()
        }
    }

/** Upserts [entry] and keeps the 30 newest searches, as one write queued on [writer]. */
fun SessionHolder.saveSearch(writer: EventQueue, entry: SearchEntity) {
    writer.channel.submit {
        performSuspending(client, false, true) { connection ->
            cache.upsert(connection, listOf(entry))
            val statement = connection.prepare("DELETE FROM searches WHERE `query` NOT IN (SELECT `query` FROM searches ORDER BY usedAt DESC LIMIT ?)")
            try {
                statement.bindLong(1, 30L)
                statement.step()
            } finally {
                statement.close()
            }
        }
    }
}
