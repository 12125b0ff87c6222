/*
 * Converts ActiveScripts to and from a three-element structure of seq, keyId and scripts, all
 * optional. Encoding skips a field still at its default unless the format asks for defaults, and
 * decoding starts from those same defaults, so a stored record missing fields still loads. The
 * scripts map uses the lazily built map serializer held in ActiveScripts.childSerializers, so
 * serialize, deserialize and childSerializers() share one instance.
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

object ActiveScriptsSerializer : GeneratedSerializer<ActiveScripts> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ru.misaria.android.shared.scripts.data.ActiveScripts", this, 3).apply {
        addElement("seq", isOptional = true)
        addElement("keyId", isOptional = true)
        addElement("scripts", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: ActiveScripts) {
        val scripts = value.scripts
        val keyId = value.keyId
        val seq = value.seq
        val c = encoder.beginStructure(descriptor)
        val childSerializers = ActiveScripts.childSerializers
        // When the format does not encode defaults, seq 0 is left out and deserialize reads it
        // back as 0.
        if (c.shouldEncodeElementDefault(descriptor, 0) || seq != 0L) {
            c.encodeLongElement(descriptor, 0, seq)
        }
        if (c.shouldEncodeElementDefault(descriptor, 1) || keyId != "") {
            c.encodeStringElement(descriptor, 1, keyId)
        }
        if (c.shouldEncodeElementDefault(descriptor, 2) || scripts != emptyMap<String?, CachedScript?>()) {
            // Element 2 is the only non-null slot in ActiveScripts.childSerializers, and the cast
            // restores the map type that the lazy slot erases.
            c.encodeSerializableElement(descriptor, 2, childSerializers[2]!!.value as KSerializer<Map<String?, CachedScript?>>, scripts)
        }
        c.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ActiveScripts {
        val c = decoder.beginStructure(descriptor)
        val childSerializers = ActiveScripts.childSerializers
        var seq = 0L
        var j = 0
        var scripts: Map<String?, CachedScript?>? = null

        var keyId: String? = null
        while (true) {
            val l = c.decodeElementIndex(descriptor)
            if (l == -1) {
                break
            } else if (l == 0) {
                seq = c.decodeLongElement(descriptor, 0)
                j = j or 1
            } else if (l == 1) {
                keyId = c.decodeStringElement(descriptor, 1)
                j = j or 2
            } else if (l == 2) {
                scripts = c.decodeSerializableElement(descriptor, 2, childSerializers[2]!!.value, scripts) as Map<String?, CachedScript?>
                j = j or 4
            } else {
                // Any index outside 0..2 throws here; whether unknown keys are skipped before they
                // reach this loop depends on the format's settings.
                throw UnknownFieldException(l)
            }
        }
        c.endStructure(descriptor)
        // Absent elements fall back to the class defaults, so no element is required and an empty
        // object decodes to the default instance.
        return ActiveScripts(seq, keyId ?: "", scripts ?: emptyMap())
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = ActiveScripts.childSerializers
        return arrayOf(Long.serializer(), String.serializer(), childSerializers[2]!!.value)
    }
}
