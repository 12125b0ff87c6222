package app.scripts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * Persisted script set; the defaults here must match the ones ActiveScriptsSerializer skips and
 * restores.
 */
@Serializable(with = ActiveScriptsSerializer::class)
data class ActiveScripts(val seq: Long = 0L, val keyId: String = "", val scripts: Map<String?, CachedScript?> = emptyMap()) {

    /** The seq of the applied manifest, the floor a newer manifest must reach. */
    val timestamp: Long get() = seq

    companion object {
        // Serializers by element index; only the scripts map needs one, built lazily
        val childSerializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
            null,
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer().nullable, CachedScriptSerializer.nullable) }
        )
    }
}
