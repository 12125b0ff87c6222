package app.tokens

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Product data the marketplace page scripts collected, by page URL, with the time it arrived. The
 * product-details upload reads the entry of the page it reports; callers lock on the store.
 */
class TokenStore {
    val entries: MutableMap<String, Pair<JsonObject, Long>> = LinkedHashMap()

    /** Keeps the newest data of [pageUrl]. */
    fun put(pageUrl: String, data: JsonObject, receivedAt: Long) {
        synchronized(this) { entries[pageUrl] = data to receivedAt }
    }

    companion object {
        /** The string value of [name] in [json], or null when absent or not a string. */
        @JvmStatic
        fun field(name: String, json: JsonObject): String? = (json[name] as? JsonPrimitive)?.contentOrNull
    }
}
