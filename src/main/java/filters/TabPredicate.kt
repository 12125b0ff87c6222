package filters

/**
 * Matches entries that belong to one tab; kind 9 takes the ScriptBridge frame keys
 * (tab id, merchant host).
 */
class TabPredicate(private val tabId: String, private val kind: Int) : (Any?) -> Boolean {
    override fun invoke(key: Any?): Boolean = when (kind) {
        9 -> (key as Pair<*, *>).first == tabId
        else -> key == tabId
    }
}
