/*
 * Converts a CachedScript to and from a two-element structure, with the script's ScriptEntry under
 * entry and its text under source. Both elements are always written and both must be read, so a
 * stored record missing either fails to decode instead of giving a partial script. The bitmask i
 * records which indices arrived.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.scripts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object CachedScriptSerializer : GeneratedSerializer<CachedScript> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ru.misaria.android.shared.scripts.data.CachedScript", this, 2).apply {
        addElement("entry", isOptional = false)
        addElement("source", isOptional = false)
    }

    override fun serialize(encoder: Encoder, value: CachedScript) {
        val c = encoder.beginStructure(descriptor)
        // The nested entry goes through ScriptEntrySerializer, which always writes version and
        // sha256 and writes its optional fields only when they are set.
        c.encodeSerializableElement(descriptor, 0, ScriptEntrySerializer, value.entry)
        c.encodeStringElement(descriptor, 1, value.source)
        c.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): CachedScript {
        val c = decoder.beginStructure(descriptor)
        var i = 0
        var entry: ScriptEntry? = null
        var source: String? = null
        while (true) {
            val l = c.decodeElementIndex(descriptor)
            if (l == -1) {
                break
            } else if (l == 0) {
                entry = c.decodeSerializableElement(descriptor, 0, ScriptEntrySerializer, entry)
                i = i or 1
            } else if (l == 1) {
                source = c.decodeStringElement(descriptor, 1)
                i = i or 2
            } else {
                throw UnknownFieldException(l)
            }
        }
        c.endStructure(descriptor)
        // both fields are required
        if (3 != (i and 3)) {
            // Example: a record with only source sets i to 2, and 2 and 3 is 2, so the exception
            // reports entry as missing.
            throwMissingFieldException(i, 3, descriptor)
        }
        // The assertions cannot fail here, since both bits being set means both variables were
        // assigned.
        return CachedScript(entry!!, source!!)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(ScriptEntrySerializer, String.serializer())
    }
}
