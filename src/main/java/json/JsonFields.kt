package json

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/** Reading single fields of a JSON object without throwing on a missing or mistyped field. */
object JsonFields {
    /** The text of field [key] when it is a JSON string or number; null when absent, null or not a primitive. */
    fun stringOrNull(key: String, obj: JsonObject): String? {
        val value = obj[key] as? JsonPrimitive ?: return null
        if (value.isString) return value.content
        // null, true and false are not text values
        return value.content.takeIf { value.intOrNull != null || value.content.toBigDecimalOrNull() != null }
    }

    /** Field [key] as an Int (a JSON number or numeric string); null otherwise. */
    fun intOrNull(key: String, obj: JsonObject): Int? {
        val value = obj[key] as? JsonPrimitive ?: return null
        return value.intOrNull ?: if (value.isString) value.content.trim().toIntOrNull() else null
    }
}
