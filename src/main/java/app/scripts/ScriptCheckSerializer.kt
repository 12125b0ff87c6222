/*
 * Converts ScriptCheck to and from a three-element structure in which every element is optional.
 * Encoding omits fields left at their defaults (null etag, checkedAt 0, empty appVersion) unless
 * the format requests defaults. Decoding rebuilds those same defaults for anything absent, so
 * records missing any field still decode.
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

object ScriptCheckSerializer : GeneratedSerializer<ScriptCheck> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ru.misaria.android.shared.scripts.data.ScriptCheck", this, 3).apply {
        addElement("etag", isOptional = true)
        addElement("checkedAt", isOptional = true)
        addElement("appVersion", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: ScriptCheck) {
        val etag = value.etag
        val checkedAt = value.checkedAt
        val appVersion = value.appVersion
        val c = encoder.beginStructure(descriptor)
        // etag is nullable, so it goes through the nullable element path, and an explicit null in
        // the input is read back as null.
        if (c.shouldEncodeElementDefault(descriptor, 0) || etag != null) {
            c.encodeNullableSerializableElement(descriptor, 0, String.serializer(), etag)
        }
        if (c.shouldEncodeElementDefault(descriptor, 1) || checkedAt != 0L) {
            c.encodeLongElement(descriptor, 1, checkedAt)
        }
        if (c.shouldEncodeElementDefault(descriptor, 2) || appVersion != "") {
            c.encodeStringElement(descriptor, 2, appVersion)
        }
        c.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ScriptCheck {
        val c = decoder.beginStructure(descriptor)
        var i = 0
        var checkedAt = 0L
        var etag: String? = null

        var appVersion: String? = null
        while (true) {
            val l = c.decodeElementIndex(descriptor)
            if (l == -1) {
                break
            } else if (l == 0) {
                etag = c.decodeNullableSerializableElement(descriptor, 0, String.serializer(), etag)
                i = i or 1
            } else if (l == 1) {
                // checkedAt starts at 0, which matches the class default, so an absent value needs
                // no special handling.
                checkedAt = c.decodeLongElement(descriptor, 1)
                i = i or 2
            } else if (l == 2) {
                appVersion = c.decodeStringElement(descriptor, 2)
                i = i or 4
            } else {
                throw UnknownFieldException(l)
            }
        }
        c.endStructure(descriptor)
        // appVersion is held as nullable only to tell an absent value from one that was read; an
        // absent value becomes the class default.
        return ScriptCheck(etag, checkedAt, appVersion ?: "")
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries line up with the descriptor indices: 0 etag, 1 checkedAt, 2 appVersion.
        return arrayOf(String.serializer().nullable, Long.serializer(), String.serializer())
    }
}
