package app.assistant2

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.protobuf.p1_2
import chats.ChatStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import session.Repository

class ChatHistoryRepository(
    private val preferences: DataStore<Preferences>,
    chats: ChatStore,
) : Repository {
    /**
     * Maps chat id to its stored string. An absent or unparsable value reads as an empty map.
     */
    val chatsFlow: Flow<Map<String, String>> = preferences.data
        .map { parseChats(it[KEY]) }

    /**
     * The cast assumes that chats is a ChatStoreImpl and throws at construction otherwise.
     */
    val chatsState = combine(chatsFlow, (chats as ChatStoreImpl).chats) { saved, current ->
        saved to current
    }

    suspend fun getChat(chatId: String): String? = chatsFlow.first()[chatId]

    private fun parseChats(
        json: String?,
    ): Map<String, String> {
        if (json == null) return emptyMap()
        return try {
            Json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), json)
        } catch (e: Throwable) {
            emptyMap()
        }
    }

    companion object {
        val KEY: Preferences.Key<String> =
            p1_2.L("assistant_tab_chats")
    }
}
