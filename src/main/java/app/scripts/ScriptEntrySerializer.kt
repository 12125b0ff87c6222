/*
 * Converts a ScriptEntry to and from a five-element structure. version and sha256 are required,
 * while size, minAppVersion and maxAppVersion are optional. Encoding writes the two required
 * fields every time and writes each optional one only when it differs from its default (size -1,
 * app-version bounds null) or the format asks for defaults. Decoding seeds those same defaults,
 * tracks each element it reads as a bit in i, and throws if version or sha256 never arrived.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.scripts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object ScriptEntrySerializer : GeneratedSerializer<ScriptEntry> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ru.misaria.android.shared.scripts.data.ScriptEntry", this, 5).apply {
        addElement("version", isOptional = false)
        addElement("sha256", isOptional = false)
        addElement("size", isOptional = true)
        addElement("minAppVersion", isOptional = true)
        addElement("maxAppVersion", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: ScriptEntry) {
        val version = value.version
        val maxAppVersion = value.maxAppVersion
        val minAppVersion = value.minAppVersion
        val size = value.size
        val c = encoder.beginStructure(descriptor)
        c.encodeIntElement(descriptor, 0, version)
        c.encodeStringElement(descriptor, 1, value.sha256)
        // A size of -1 is the default, so it is left out unless defaults are encoded; any other
        // value, including 0, is written.
        if (c.shouldEncodeElementDefault(descriptor, 2) || size != -1) {
            c.encodeIntElement(descriptor, 2, size)
        }
        if (c.shouldEncodeElementDefault(descriptor, 3) || minAppVersion != null) {
            c.encodeNullableSerializableElement(descriptor, 3, String.serializer(), minAppVersion)
        }
        if (c.shouldEncodeElementDefault(descriptor, 4) || maxAppVersion != null) {
            c.encodeNullableSerializableElement(descriptor, 4, String.serializer(), maxAppVersion)
        }
        c.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ScriptEntry {
        val c = decoder.beginStructure(descriptor)
        var i = 0
        // version is primitive and starts at 0, but a missing version is still caught by bit 1 of
        // the mask check below.
        var version = 0
        // Seeded with -1, so an entry without size decodes to the same value the encoder skipped.
        var size = -1

        var sha256: String? = null
        var minAppVersion: String? = null
        var maxAppVersion: String? = null
        while (true) {
            val l = c.decodeElementIndex(descriptor)
            if (l == -1) {
                break
            } else if (l == 0) {
                version = c.decodeIntElement(descriptor, 0)
                i = i or 1
            } else if (l == 1) {
                sha256 = c.decodeStringElement(descriptor, 1)
                i = i or 2
            } else if (l == 2) {
                size = c.decodeIntElement(descriptor, 2)
                i = i or 4
            } else if (l == 3) {
                minAppVersion = c.decodeNullableSerializableElement(descriptor, 3, String.serializer(), minAppVersion)
                i = i or 8
            } else if (l == 4) {
                maxAppVersion = c.decodeNullableSerializableElement(descriptor, 4, String.serializer(), maxAppVersion)
                i = i or 16
            } else {
                throw UnknownFieldException(l)
            }
        }
        c.endStructure(descriptor)
        // version and sha256 are required
        if (3 != (i and 3)) {
            // Only bits 1 and 2 are checked, and the optional bits 4, 8 and 16 are ignored. So i
            // of 3 or 31 passes, while 29 (no sha256) fails.
            throwMissingFieldException(i, 3, descriptor)
        }
        return ScriptEntry(version, sha256!!, size, minAppVersion, maxAppVersion)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order matches the descriptor: version, sha256, size, then the two nullable
        // app-version bounds.
        return arrayOf(Int.serializer(), String.serializer(), Int.serializer(), String.serializer().nullable, String.serializer().nullable)
    }
}
