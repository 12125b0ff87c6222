package app.browser.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LegacySearchMigrator(
    private val sessionHolder: SessionHolder,
    private val importer: LegacyBrowserStateImporter,
    val writer: EventQueue,
) {
    private val searchesFlow = MutableStateFlow<List<String>>(emptyList())
    private var lastUsed = 0L

    val searches: StateFlow<List<String>> = searchesFlow.asStateFlow()

    /** The names the address bar (u0_2.openUrl) gives the recent queries and the next usedAt. */
    val recentQueries: MutableStateFlow<List<String>> get() = searchesFlow
    var nextQueryId: Long
        get() = lastUsed
        set(value) { lastUsed = value }

    /** Records one search (the address bar's openUrl) in the database, on [writer]. */
    fun saveSearch(entry: SearchEntity) = sessionHolder.saveSearch(writer, entry)

    suspend fun run() {
        // Import first so the query below sees imported searches.
        importer.importLegacyState()
        val rows = sessionHolder.recentSearches()
        // One past the largest stored usedAt, or 1 when there are no rows, so the next recorded
        // search sorts above every imported one.
        lastUsed = (rows.maxOfOrNull { it.usedAt } ?: 0L) + 1L
        searchesFlow.value = rows.map { it.query }
    }
}
