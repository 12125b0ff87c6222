/*
 * Pairs a kind string with a JSON object payload for one agent event.
 */
package app.assistant2

import kotlinx.serialization.json.JsonObject

data class AgentEvent(
    val kind: String,
    val data: JsonObject,
)
