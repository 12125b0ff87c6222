/*
 * Holds the signed manifest body: a sequence number, an expiry and two maps from name to
 * ScriptEntry, where androidScripts stays null unless it is present. seq and expiresAt have no
 * defaults, and the bitmask constructor throws when either is absent. Missing maps become empty
 * and null respectively.
 */
package app.scripts

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@Serializable(with = SignedPayloadSerializer::class)
data class SignedPayload(val seq: Long, val expiresAt: Long, val scripts: Map<String?, ScriptEntry?> = emptyMap(), val androidScripts: Map<String?, ScriptEntry?>? = null) {

    /**
     * The decoder's constructor: [seen] has a bit per element read (1 seq, 2 expiresAt, 4 scripts,
     * 8 androidScripts); seq and expiresAt are required, absent maps take their defaults.
     */
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    internal constructor(seen: Int, seq: Long, expiresAt: Long, scripts: Map<String, Any?>?, androidScripts: Map<String, Any?>?) : this(
        seq.also { if (seen and 3 != 3) throwMissingFieldException(seen, 3, SignedPayloadSerializer.descriptor) },
        expiresAt,
        if (seen and 4 != 0) scripts as Map<String?, ScriptEntry?> else emptyMap(),
        if (seen and 8 != 0) androidScripts as Map<String?, ScriptEntry?>? else null,
    )

    /**
     * Index-aligned with the descriptor; both map slots build the same map serializer lazily.
     * Under PUBLICATION mode, concurrent first calls may each build one, but all of them see the
     * first value stored.
     */
    companion object {
        val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { Long.serializer() },
            lazy { Long.serializer() },
            lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer().nullable, ScriptEntrySerializer.nullable) },
            lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer().nullable, ScriptEntrySerializer.nullable) },
        )
    }
}
