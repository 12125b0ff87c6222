/*
 * Pairs a script's manifest entry with its cached source text.
 */
package app.scripts

import kotlinx.serialization.Serializable

@Serializable(with = CachedScriptSerializer::class)
data class CachedScript(val entry: ScriptEntry, val source: String) {

    companion object
}
