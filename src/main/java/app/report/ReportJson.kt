package app.report

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** [element] as a JSON object; an empty object when it is missing or not an object. */
fun asJsonObject(element: JsonElement?): JsonObject = element as? JsonObject ?: JsonObject(emptyMap())

/** The field [name] of [obj] as text; "" when it is missing, JSON null or not a primitive. */
fun stringField(name: String, obj: JsonObject): String = util.stringField(name, obj)
