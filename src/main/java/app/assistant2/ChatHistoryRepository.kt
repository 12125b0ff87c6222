/*
 * Keeps a JSON-encoded string-to-string map under one DataStore preference key and exposes it as a
 * flow, paired with the importer's in-memory chats. Reads go through parseChats, which turns a
 * missing or unparsable value into an empty map. Writes decode the current value inside edit,
 * change it and encode it back, so each update starts from the latest stored map.
 */
package app.assistant2

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class ChatHistoryRepository(
    private val preferences: DataStore<Preferences>,
    chats: AssistantChatImporter,
) {
    val chatsFlow: Flow<Map<String, String>> = preferences.data
        .map { parseChats(it[KEY]) }

    /**
     * Pairs the stored tab links with the chats held in memory.
     */
    val chatsState = combine(chatsFlow, chats.chats) { saved, current ->
        saved to current
    }

    /**
     * Only the first emitted snapshot is taken, so the caller gets the value stored at call time
     * and no later updates; the lookup uses the argument as the map key.
     */
    suspend fun getChat(chatId: String): String? = chatsFlow.first()[chatId]

    /** Stores [chatId] as the chat of [tabId], replacing the tab's earlier link. */
    suspend fun saveChat(tabId: String, chatId: String) {
        preferences.edit { prefs ->
            @Suppress("UNCHECKED_CAST")
            val saved = PageRef(tabId, chatId, 1)(parseChats(prefs[KEY])) as Map<String, String>
            prefs[KEY] = Json.encodeToString(MapSerializer(String.serializer(), String.serializer()), saved)
        }
    }

    /** Drops the stored link of [tabId]; other tabs keep theirs. */
    suspend fun clearMessages(tabId: String) {
        preferences.edit { prefs ->
            val saved = parseChats(prefs[KEY])
            // When the key is absent nothing is written, so the stored string stays as it was.
            if (tabId in saved) {
                prefs[KEY] = Json.encodeToString(MapSerializer(String.serializer(), String.serializer()), saved - tabId)
            }
        }
    }

    private fun parseChats(
        json: String?,
    ): Map<String, String> {
        // Example: {"t1":"c9"} parses to t1 mapped to c9, while null or malformed text gives an
        // empty map, because every Throwable is caught.
        if (json == null) return emptyMap()
        return try {
            Json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), json)
        } catch (e: Throwable) {
            emptyMap()
        }
    }

    companion object {
        val KEY: Preferences.Key<String> =
            stringPreferencesKey("assistant_tab_chats")
    }
}
