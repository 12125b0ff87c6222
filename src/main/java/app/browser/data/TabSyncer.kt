/*
 * Keeps the list of TabInfo entries in a StateFlow, changing memory at once and queueing
 * persistence on the writer channel. importTabs runs the legacy import, loads stored rows and sets
 * maxId one past their highest position. addTab appends and stores a row at maxId; removeTab
 * filters by url and queues a url-keyed write.
 */
package app.browser.data

import app.browser3.TabInfo
import app.data.QueryMapper
import app.dispatch2.DispatchingSuspendLambda
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection

class TabSyncer(
    val store: ConfigHolder,
    val importer: LegacyBrowserStateImporter,
    val writer: EventQueue,
) {
    var maxId = 0L
    val tabsFlow = MutableStateFlow<List<TabInfo>>(emptyList())
    val tabsState: StateFlow<List<TabInfo>> = tabsFlow.asStateFlow()

    fun removeTab(url: String) {
        // Every entry with that url is removed, duplicates included.
        tabsFlow.value = tabsFlow.value.filter { it.url != url }
        writer.channel.submit(DispatchingSuspendLambda(this, url, null, 6) as suspend () -> Unit)
    }

    /**
     * Adds a bookmark at the end: the in-memory list at once, the row (taking the next position)
     * upserted on the writer.
     */
    fun addTab(url: String, title: String) {
        tabsFlow.value = tabsFlow.value + TabInfo(url, title)
        // maxId++ hands out the current value first: after importing positions 0 to 2, maxId is 3
        // and the new row gets 3.
        val entity = BookmarkEntity(url, title, maxId++)
        writer.channel.submit {
            performSuspending(store.client, false, true) { connection: SQLiteConnection ->
                store.cache.upsert(connection, entity)
            }
        }
    }

    suspend fun importTabs() {
        importer.importLegacyState()
        val entries = performSuspending(store.client, true, false, QueryMapper(25)) as List<BookmarkEntity>
        maxId = (entries.maxOfOrNull { it.position } ?: -1) + 1
        tabsFlow.value = entries.map { TabInfo(it.url, it.title) }
    }
}
