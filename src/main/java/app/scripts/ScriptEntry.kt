package app.scripts

import kotlinx.serialization.Serializable

/**
 * One page script in a manifest: its [version], the [sha256] of its source, the [size] in bytes
 * (-1 when unknown) and the app versions it is meant for.
 */
@Serializable(with = ScriptEntrySerializer::class)
data class ScriptEntry(
    val version: Int,
    val sha256: String,
    val size: Int = -1,
    val minAppVersion: String? = null,
    val maxAppVersion: String? = null,
)
