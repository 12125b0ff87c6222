package app.json

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/** The field [name] of [obj] as a whole number; 0 when it is missing, JSON null or not an integer. */
fun intField(name: String, obj: JsonObject): Int = (obj[name] as? JsonPrimitive)?.intOrNull ?: 0
