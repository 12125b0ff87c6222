package app.purchase

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import purchases.dto.StoredPayloadDto

/** The queue column of a purchase record: a JSON list of stored payloads. */
object RecordQueues {
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(StoredPayloadDto.serializer())

    /**
     * [existing] followed by the payloads of [incoming] it does not hold yet (by orderRef); an
     * unreadable side counts as empty.
     */
    fun mergeQueue(existing: String, incoming: String): String {
        val kept = decode(existing)
        val known = kept.mapTo(HashSet()) { it.orderRef }
        return json.encodeToString(serializer, kept + decode(incoming).filter { known.add(it.orderRef) })
    }

    private fun decode(text: String): List<StoredPayloadDto> =
        runCatching { json.decodeFromString(serializer, text) }.getOrDefault(emptyList())
}
