/*
 * Converts an EnvelopeSignature, one signer's key id and its signature text, to and from a
 * two-element structure. Both strings are written unconditionally and both are required on read.
 * The loop records each index it sees as a bit in i, and a missing bit throws before the object is
 * built.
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

object EnvelopeSignatureSerializer : GeneratedSerializer<EnvelopeSignature> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ru.misaria.android.shared.scripts.data.EnvelopeSignature", this, 2).apply {
        addElement("keyId", isOptional = false)
        addElement("sig", isOptional = false)
    }

    override fun serialize(encoder: Encoder, value: EnvelopeSignature) {
        val c = encoder.beginStructure(descriptor)
        c.encodeStringElement(descriptor, 0, value.keyId)
        c.encodeStringElement(descriptor, 1, value.sig)
        c.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): EnvelopeSignature {
        val c = decoder.beginStructure(descriptor)
        var i = 0

        var keyId: String? = null
        var sig: String? = null
        while (true) {
            val l = c.decodeElementIndex(descriptor)
            if (l == -1) {
                break
            } else if (l == 0) {
                // A repeated keyId element overwrites the earlier value, and its bit is already
                // set.
                keyId = c.decodeStringElement(descriptor, 0)
                i = i or 1
            } else if (l == 1) {
                sig = c.decodeStringElement(descriptor, 1)
                i = i or 2
            } else {
                throw UnknownFieldException(l)
            }
        }
        c.endStructure(descriptor)
        // both fields are required
        if (3 != (i and 3)) {
            // With only keyId present, i is 1, so the mask check fails and sig is reported
            // missing.
            throwMissingFieldException(i, 3, descriptor)
        }
        return EnvelopeSignature(keyId!!, sig!!)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order matches the descriptor's indices: 0 keyId, 1 sig.
        return arrayOf(String.serializer(), String.serializer())
    }
}
