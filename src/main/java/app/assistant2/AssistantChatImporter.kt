/*
 * Keeps all chats in an in-memory StateFlow map that is backed by a database reached through host,
 * and writes changes back in the background. Callers change chats through updateAndSignal or
 * reset, which record the changed ids or a wipe flag under the pendingIds lock and then send on a
 * conflated channel. A loop started in init takes each signal and calls importChats, which
 * deletes, upserts and trims stored rows. Before either path runs, saveImported loads the stored
 * rows once and merges them under the in-memory map, after a one-time migration from the file
 * source. A mutex keeps that loading and initialize from running at the same time.
 */
package app.assistant2

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import assistant.Chat
import app.assistant.normalizeChat
import app.store.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class AssistantChatImporter(
    private val host: ServiceHolder,
    private val source: FileStore,
    private val preferences: DataStore<Preferences>,
    scope: CoroutineScope,
) : ChatRepository {
    // Set by reset(); the next flush wipes the stored chats before writing.
    private var dirty = false
    /**
     * Guarded by mutex; once true, saveImported does no loading, so initialize sets it to stop old
     * rows from coming back.
     */
    private var importDone = false
    val chats = MutableStateFlow<Map<String, Chat>>(emptyMap())
    val pendingIds = LinkedHashSet<String>()
    /**
     * Conflated, so several sends before the loop wakes count as one, and one pass writes every id
     * pending at that moment.
     */
    val signal = Channel<Unit>(Channel.CONFLATED)
    private val mutex = Mutex()
    /**
     * Every new collector first runs saveImported; after the first load that call returns without
     * doing any work.
     */
    val chatFlow: Flow<List<Chat>> = chats
        .map { it.values.toList() }
        .onStart { saveImported() }

    init {
        // Writes pending changes to the database whenever a change is signalled.
        scope.launch {
            while (true) {
                signal.receive()
                importChats()
            }
        }
    }

    suspend fun importChats() {
        saveImported()
        var clearAll = false
        var list = emptyList<String>()
        var value = emptyMap<String, Chat>()
        // Takes the flag, the ids and the map under one lock so they match; changes made after
        // this wait for the next signal.
        synchronized(pendingIds) {
            clearAll = dirty
            list = pendingIds.toList()
            value = chats.value
            dirty = false
            pendingIds.clear()
        }
        // The wipe runs before the upserts, so a reset followed by updates leaves only the new
        // chats stored.
        if (clearAll) host.deleteAll()
        val present = ArrayList<String>()
        val missing = ArrayList<String>()
        // A pending id that is missing from the map is deleted; for example, with pending {a, b}
        // and map {a}, a is upserted and b is deleted.
        for (id in list) if (value.containsKey(id)) present.add(id) else missing.add(id)
        for (id in missing) {
            host.deleteById(id)
        }
        if (present.isNotEmpty()) {
            val entities = ArrayList<ChatEntity>(present.size)
            for (id in present) {
                val chat = value.getValue(id)
                val json = chatJson.encodeToString(Chat.serializer(), chat)
                entities.add(ChatEntity(chat.id, json, chat.updatedAt))
            }
            host.upsertAll(entities)
        }
        // Runs after every pass, even when nothing was written.
        host.trimChats()
    }
    /** Puts [chat] into memory, marks it pending and signals the writer. */
    fun updateAndSignal(chat: Chat) {
        synchronized(pendingIds) {
            // The map and the pending set change under the same lock, so a snapshot never holds
            // one change without the other.
            chats.update { it + (chat.id to chat) }
            pendingIds.add(chat.id)
        }
        signal.trySend(Unit)
    }

    override fun reset() {
        synchronized(pendingIds) {
            chats.value = emptyMap()
            pendingIds.clear()
            // The next importChats clears storage, and saveImported stops merging the stored rows,
            // which are now stale.
            dirty = true
        }
        signal.trySend(Unit)
    }
    suspend fun initialize() {
        mutex.lock()
        try {
            reset()
            host.deleteAll()
            importDone = true
            preferences.edit { it[IMPORTED_FLAG_KEY] = true }
        } finally {
            mutex.unlock()
        }
    }

    suspend fun migrateIfNeeded() {
        val prefs = preferences.data.first()
        // Once the flag is stored, the file source is never read again.
        if (prefs[IMPORTED_FLAG_KEY] == true) return

        val chats = withContext(Dispatchers.IO) { source.readChats() }
        val all = ArrayList<Chat>()
        for (legacy in chats) {
            all.add(normalizeChat(legacy))
        }

        if (all.isNotEmpty()) {
            val entities = ArrayList<ChatEntity>(all.size)
            for (chat in all) {
                val json = chatJson.encodeToString(Chat.serializer(), chat)
                entities.add(ChatEntity(chat.id, json, chat.updatedAt))
            }

            host.upsertAll(entities)
        }

        // Set even when the source held no chats.
        preferences.edit { it[IMPORTED_FLAG_KEY] = true }
    }

    suspend fun saveImported() {
        mutex.lock()
        try {
            if (!importDone) {
                migrateIfNeeded()
                val rows = host.getAll()
                val list = ArrayList<Chat>()
                for (row in rows) {
                    // Rows that fail to decode are skipped and do not stop the load.
                    val chat = runCatching {
                        chatJson.decodeFromString(Chat.serializer(), row.chat)
                    }.getOrNull()
                    if (chat != null) list.add(chat)
                }
                synchronized(pendingIds) {
                    if (!dirty) {
                        // Entries already in memory win over the stored ones.
                        chats.update { current ->
                            val fresh = ArrayList<Chat>()
                            for (chat in list) if (!pendingIds.contains(chat.id)) fresh.add(chat)
                            // On an equal id the right-hand map wins: stored {a:v1, b} plus memory
                            // {a:v2} gives {a:v2, b}.
                            fresh.associateBy { it.id } + current
                        }
                    }
                }
                importDone = true
            }
        } finally {
            mutex.unlock()
        }
    }

    companion object {
        private val IMPORTED_FLAG_KEY = booleanPreferencesKey("assistant_chats_imported")
        /**
         * Lets rows that hold fields Chat does not declare still decode.
         */
        private val chatJson = Json { ignoreUnknownKeys = true }
    }
}
