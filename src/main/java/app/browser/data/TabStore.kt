/*
 * Holds the tab list and active tab in a StateFlow and mirrors changes to storage through the
 * writer channel. updateTabs gives each tab id a lasting position and queues the row write, then
 * the active-id write. loadTabs runs the legacy import, reads stored rows, and either seeds
 * storage from the in-memory state or rebuilds the positions, counter and flow from them. nextId
 * and tabIds are shared by both methods.
 */
package app.browser.data

import app.browser3.TabRecord
import app.browser3.Tabs
import app.data.QueryMapper
import app.dispatch2.DispatchingSuspendLambda
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.room.util.performSuspending

class TabStore(
    val store: PreferencesHolder,
    val preferences: DataStore<Preferences>,
    val importer: LegacyBrowserStateImporter,
    val writer: EventQueue,
) {
    var nextId = 0L
    val tabIds = LinkedHashMap<String, Long>()
    /**
     * Starts with one default TabRecord, which is also the active tab.
     */
    val tabsFlow = MutableStateFlow(TabRecord().let { Tabs(listOf(it), it.id) })
    val tabsScope: StateFlow<Tabs> = tabsFlow.asStateFlow()
    /** The name the address bar (u0_2.openUrl) gives the writable tabs state. */
    val tabsState: MutableStateFlow<Tabs> get() = tabsFlow

    fun updateTabs(activeTabId: String?, list: List<TabRecord>) {
        val entities = list.map { record ->
            val id = record.id
            val url = record.url
            val title = record.title
            // A known id keeps its position and a new id takes the counter: ids a and b give 0 and
            // 1, and a later a and c give 0 and 2.
            val position = tabIds.getOrPut(id) { nextId++ }
            TabEntity(id, url, title, position)
        }
        // An empty list queues no row write.
        if (entities.isNotEmpty()) {
            writer.channel.submit(DispatchingSuspendLambda(this, entities, null, 9) as suspend () -> Unit)
        }
        if (activeTabId != null) {
            // Kind 1 takes TabWriteAction's preferences branch, storing the active id.
            writer.channel.submit(TabWriteAction(this, activeTabId, 1))
        }
    }

    suspend fun loadTabs() {
        importer.importLegacyState()
        val entities = performSuspending(store.client, true, false, QueryMapper(29)) as List<TabEntity>
        if (entities.isEmpty()) {
            // Nothing stored yet: persist the current in-memory tabs.
            updateTabs(tabsFlow.value.activeTabId, tabsFlow.value.tabs)
            return
        }
        for (e in entities) tabIds[e.id] = e.position
        // The counter resumes after the highest stored position, so positions 0 and 3 give 4.
        nextId = (entities.maxOfOrNull { it.position } ?: -1) + 1
        val active = preferences.data.first()[LegacyBrowserStateImporter.ACTIVE_TAB_KEY]
        val records = entities.map { TabRecord(it.id, it.url, it.title) }
        // A stored active id that is missing or matches no record falls back to the first record;
        // records is non-empty here, so first does not throw.
        val activeId = records.firstOrNull { it.id == active }?.id ?: records.first().id
        tabsFlow.value = Tabs(records, activeId)
    }
}
