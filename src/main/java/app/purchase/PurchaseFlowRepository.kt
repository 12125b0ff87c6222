/*
 * Keeps one PurchaseFlowState per integer key as JSON in DataStore preferences, under keys built
 * by flowStateKey. Each write runs inside a single edit call while holding the same mutex;
 * loadState reads without locking. putIndex moves a key's state onto another key and records that
 * redirect in indexByKey, and saveState follows it for one step. The map is held only in this
 * instance's memory.
 */
package app.purchase

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.decodeFromString
import purchases.PurchaseFlowState

class PurchaseFlowRepository(
    private val preferences: DataStore<Preferences>
) {
    /**
     * Unknown JSON fields are skipped when decoding, so stored text with extra fields still loads.
     */
    private val flowState = Json { ignoreUnknownKeys = true }
    private val mutex = Mutex()
    private val indexByKey = LinkedHashMap<Int, Int>()

    suspend fun removeEntries(key: Int) {
        mutex.lock()
        try {
            preferences.edit { it.remove(flowStateKey(key)) }
            // Drops the redirect from this key and any redirect that points to it.
            indexByKey.entries.removeAll { it.key == key || it.value == key }
        } finally {
            mutex.unlock()
        }
    }

    suspend fun refreshState(key: Int) {
        mutex.lock()
        try {
            // Rewrites the stored text through a decode and an encode, so missing or unreadable
            // JSON is replaced by a default state.
            preferences.edit { it[flowStateKey(key)] = flowState.encodeToString(decodeState(it[flowStateKey(key)])) }
        } finally {
            mutex.unlock()
        }
    }

    fun decodeState(s: String?): PurchaseFlowState {
        return if (s != null) {
            runCatching {
                flowState.decodeFromString<PurchaseFlowState>(s)
            }.getOrNull() ?: PurchaseFlowState()
        } else {
            PurchaseFlowState()
        }
    }

    suspend fun loadState(key: Int): PurchaseFlowState {
        val prefs = preferences.data.first()
        // Reads the key as given, without the redirect that saveState follows.
        return decodeState(prefs.get(flowStateKey(key)))
    }

    companion object {
        fun flowStateKey(key: Int) = stringPreferencesKey("purchase_flow_state_$key")
    }

    suspend fun saveState(key: Int, state: PurchaseFlowState) {
        mutex.lock()
        try {
            val integer = indexByKey[key]
            preferences.edit { it[flowStateKey(integer ?: key)] = flowState.encodeToString(state) }
        } finally {
            mutex.unlock()
        }
    }

    suspend fun putIndex(key: Int, index: Int) {
        if (key == index) return
        mutex.lock()
        try {
            preferences.edit {
                val moved = decodeState(it[flowStateKey(key)])
                // The target's state is merged with the moved one, and the source is removed in
                // the same edit, so both keys change together.
                it[flowStateKey(index)] = flowState.encodeToString(decodeState(it[flowStateKey(index)]).merge(moved))
                it.remove(flowStateKey(key))
            }
            indexByKey[key] = index
        } finally {
            mutex.unlock()
        }
    }
}
