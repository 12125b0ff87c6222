package app.results

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The field [key] of [obj] as text; null when it is missing, JSON null or not a primitive. */
fun getString(key: String, obj: JsonObject): String? = (obj[key] as? JsonPrimitive)?.contentOrNull

/** The texts of the array [key] of [obj]; entries that are not primitives or are JSON null are skipped. */
fun getStringList(key: String, obj: JsonObject): List<String> =
    (obj[key] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

/** The texts of the array [key] of [obj] (as [getStringList]); empty when it is missing. */
fun getStringArray(key: String, obj: JsonObject): List<String> = getStringList(key, obj)
