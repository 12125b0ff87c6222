/*
 * Acts on its argument according to mode. Mode 0 writes url and title into a JSON object builder
 * and returns Unit. Any other mode returns a new map with url mapped to title.
 */
package app.assistant2

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

class PageRef constructor(
    private val url: String?,
    private val title: String?,
    private val mode: Int,
) : (Any) -> Any?{
    override fun invoke(p1: Any): Any? {
        if (mode == 0) {
            @Suppress("UNCHECKED_CAST")
            val builder = p1 as JsonObjectBuilder
            // Nothing is written when url is null, and a null title becomes an empty string.
            if (url != null) {
                builder.put("url", url)
                builder.put("title", title ?: "")
            }
            return Unit
        }
        @Suppress("UNCHECKED_CAST")
        val chats = p1 as Map<String?, String?>
        // plus replaces any existing entry for url, including a null key, and leaves the input map
        // unchanged.
        return chats.plus(url to title)
    }
}
