package util

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The field [name] of [obj] as text; "" when it is missing, JSON null or not a primitive. */
fun stringField(name: String, obj: JsonObject): String =
    (obj[name] as? JsonPrimitive)?.contentOrNull ?: ""
