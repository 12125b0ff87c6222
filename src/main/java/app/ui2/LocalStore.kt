package app.ui2

import java.io.Serializable

class LocalStore : KeyValueStore {

    @JvmField
    val lock = Any()
    @JvmField
    val store = LinkedHashMap<String, Any>()

    override fun get(key: String, defaultValue: Serializable?): Any? {
        // The default is returned only when the key is absent, since stored values are never null.
        return synchronized(lock) { store[key] ?: defaultValue }
    }

    override fun put(value: Any, key: String) {
        return synchronized(lock) { store[key] = value }
    }

    /**
     * Removes every key not listed. An empty list clears the whole store.
     */
    override fun retainKeys(keys: List<String>) {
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
     * The copy is made under the lock and filtered outside it. Internal keys are left out, and the
     * caller gets a separate map.
     */
    override val all: LinkedHashMap<String, Any>
        get() = synchronized(lock) { store.toMutableMap() }.filterTo(LinkedHashMap()) { entry ->
            entry.key !in KeyValueStore.internalKeys
        }

    override fun remove(key: String) {
        synchronized(lock) { store.remove(key) }
    }
}
