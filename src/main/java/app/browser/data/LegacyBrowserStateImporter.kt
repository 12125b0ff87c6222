/*
 * Performs a one-time import of browser state from a JSON file into the three holders and the
 * preferences store. Under a mutex, it checks a completion flag and decodes the file off the main
 * thread. It then maps tabs, bookmarks and searches to entities whose positions come from list
 * order, and sets the flag last. The flag is set even when the file is absent or fails to decode,
 * so later calls return without reading the file.
 */
package app.browser.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.io.File

class LegacyBrowserStateImporter(
    private val preferencesHolder: PreferencesHolder,
    private val configHolder: ConfigHolder,
    private val sessionHolder: SessionHolder,
    private val preferences: DataStore<Preferences>,
    private val legacyFile: File,
) {
    /**
     * Serializes concurrent calls so the flag check and the final flag write cannot interleave and
     * import twice.
     */
    private val mutex = Mutex()

    suspend fun importLegacyState(): Unit = mutex.withLock {
        if (preferences.data.first()[IMPORTED_KEY] == true) return@withLock
        val legacy = withContext(Dispatchers.IO) {
            // A read or decoding exception becomes null, just as a missing file does.
            runCatching {
                if (!legacyFile.exists()) return@runCatching null
                codec.decodeFromString<LegacyState>(legacyFile.readText(Charsets.UTF_8))
            }.getOrNull()
        }
        if (legacy != null) {
            // Positions follow list order, so the first tab gets 0 and the second gets 1.
            preferencesHolder.replaceFromImport(
                legacy.tabs.mapIndexed { index, tab ->
                    TabEntity(
                        id = tab.id,
                        url = tab.url,
                        title = tab.title,
                        position = index.toLong(),
                    )
                },
            )
            configHolder.replaceFromImport(
                legacy.bookmarks.mapIndexed { index, bookmark ->
                    BookmarkEntity(bookmark.url, bookmark.title, index.toLong())
                },
            )
            // Duplicates are dropped before the cap of 30 is applied. For example,
            // ["a","b","a","c"] becomes ["a","b","c"], which get usedAt 3, 2 and 1.
            val searches = legacy.searches
                .distinct()
                .take(30)
            // Earlier entries get a larger usedAt so the imported order is kept.
            sessionHolder.replaceFromImport(
                searches.mapIndexed { index, query ->
                    SearchEntity(query, (searches.size - index).toLong())
                },
            )
        }
        preferences.edit {
            // The active tab id is stored only when the file was decoded.
            legacy?.activeTabId?.let { active -> it[ACTIVE_TAB_KEY] = active }
            it[IMPORTED_KEY] = true
        }
    }

    @Serializable
    internal data class LegacyState(
        val tabs: List<LegacyTab> = emptyList(),
        val activeTabId: String = "",
        val bookmarks: List<LegacyBookmark> = emptyList(),
        val searches: List<String> = emptyList(),
    )

    @Serializable
    internal data class LegacyTab(
        val id: String,
        val url: String = "",
        val title: String = "Новая вкладка",
    )

    @Serializable
    internal data class LegacyBookmark(
        val id: String,
        val url: String,
        val title: String,
        val createdAt: Long = 0,
    )

    companion object {
        val ACTIVE_TAB_KEY = stringPreferencesKey("browser_active_tab")
        private val IMPORTED_KEY = booleanPreferencesKey("browser_legacy_state_imported")
        /**
         * Unknown JSON fields are skipped, so extra fields in the file do not make decoding fail.
         */
        private val codec = Json { ignoreUnknownKeys = true }
    }
}
