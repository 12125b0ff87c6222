package app.purchase

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** The queue column of a purchase record: a JSON list of strings (PurchaseRecord.queue). */
object RecordQueues {
    private val serializer = ListSerializer(String.serializer())

    /** [existing] followed by the entries of [incoming] it does not hold yet; an unreadable side counts as empty. */
    fun mergeQueue(existing: String, incoming: String): String {
        val kept = decode(existing)
        return Json.encodeToString(serializer, kept + decode(incoming).filter { it !in kept })
    }

    private fun decode(text: String): List<String> =
        runCatching { Json.decodeFromString(serializer, text) }.getOrDefault(emptyList())
}
