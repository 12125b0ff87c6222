/*
 * Keeps key-value pairs in memory, in insertion order, with every access guarded by one lock.
 * Values are non-null, so a missing key is the only case where getValue returns the default.
 */
package app.ui2

import com.posthog.internal.PostHogPreferences as KeyValueStore

class LocalStore : KeyValueStore {

    @JvmField
    val lock = Any()
    @JvmField
    val store = LinkedHashMap<String, Any>()

    override fun getValue(key: String, defaultValue: Any?): Any? {
        return synchronized(lock) { store[key] ?: defaultValue }
    }

    override fun setValue(key: String, value: Any) {
        return synchronized(lock) { store[key] = value }
    }

    /**
     * Keeps only the keys named in the list and removes all others; an empty list empties the
     * store.
     */
    override fun clear(keys: List<String>) {
        return synchronized(lock) {
            store.iterator().let {
                while (it.hasNext()) {
                    if (!keys.contains(it.next().key)) {
                        it.remove()
                    }
                }
            }
        }
    }

    /**
     * The store is copied while locked and filtered after the lock is released; internal keys are
     * left out of the result.
     */
    override fun getAll(): LinkedHashMap<String, Any> =
        synchronized(lock) { store.toMutableMap() }.filterTo(LinkedHashMap()) { entry ->
            entry.key !in KeyValueStore.ALL_INTERNAL_KEYS
        }

    override fun remove(key: String) {
        synchronized(lock) { store.remove(key) }
    }
}
