package app.assistant2

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The string value of [key] in [obj]; "" when absent, null or not a primitive. */
internal fun optString(key: String, obj: JsonObject): String {
    val value = obj[key] as? JsonPrimitive ?: return ""
    return if (value is JsonNull) "" else value.content
}
