/*
 * Serializes SignedPayload with kotlinx.serialization, mapping four elements by index: seq and
 * expiresAt are required longs, and scripts and androidScripts are optional maps. serialize writes
 * the elements in index order and skips each optional one while it holds its default, unless the
 * format asks for defaults. deserialize reads elements in whatever order the decoder yields them
 * and records which ones arrived in a bit mask. It then passes that mask and the values to
 * SignedPayload's constructor. Both directions read serializers from
 * SignedPayload.childSerializers, so its indices 2 and 3 must match the descriptor.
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

object SignedPayloadSerializer : GeneratedSerializer<SignedPayload> {
    /**
     * The order of addElement calls fixes the indices used by every encode and decode call below.
     * The boolean marks whether an element may be missing from input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ru.misaria.android.shared.scripts.data.SignedPayload", this, 4).apply {
        addElement("seq", false)
        addElement("expiresAt", false)
        addElement("scripts", true)
        addElement("androidScripts", true)
    }

    override fun serialize(encoder: Encoder, value: SignedPayload) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        val serializers = SignedPayload.childSerializers

        val seq = value.seq
        val androidScripts = value.androidScripts
        val scripts = value.scripts

        output.encodeLongElement(descriptor, 0, seq)
        output.encodeLongElement(descriptor, 1, value.expiresAt)

        val forceScripts = output.shouldEncodeElementDefault(descriptor, 2)
        // scripts is left out when it equals an empty map, so a payload without scripts encodes
        // only seq and expiresAt unless shouldEncodeElementDefault returns true.
        if (forceScripts || scripts != emptyMap<String, Any?>()) {
            output.encodeSerializableElement(descriptor, 2, serializers[2].value as KSerializer<Any?>, scripts)
        }

        val forceAndroidScripts = output.shouldEncodeElementDefault(descriptor, 3)
        // androidScripts is written only when it is non-null or defaults are forced, and then it
        // goes through the nullable encode path.
        if (forceAndroidScripts || androidScripts != null) {
            output.encodeNullableSerializableElement(descriptor, 3, serializers[3].value as KSerializer<Any>, androidScripts)
        }

        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SignedPayload {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        val kSerializerArr = SignedPayload.childSerializers

        var long: Long = 0
        var expiresAt: Long = 0
        var obj0: Map<String, Any?>? = null
        var obj1: Map<String, Any?>? = null
        var iIteration = 0
        var bReadElement = true

        while (bReadElement) {
            val elementIndex = input.decodeElementIndex(descriptor)

            when (elementIndex) {
                -1 -> bReadElement = false
                0 -> {
                    long = input.decodeLongElement(descriptor, 0)
                    // Mask bits are 1 for seq, 2 for expiresAt, 4 for scripts and 8 for
                    // androidScripts, so input holding only seq and expiresAt yields 3.
                    iIteration = iIteration or 1
                }
                1 -> {
                    expiresAt = input.decodeLongElement(descriptor, 1)
                    iIteration = iIteration or 2
                }
                2 -> {
                    // The value read so far is passed back as previousValue, so a key that repeats
                    // goes through the serializer's previousValue handling.
                    obj0 = input.decodeSerializableElement(descriptor, 2, kSerializerArr[2].value as KSerializer<Any?>, obj0) as Map<String, Any?>?
                    iIteration = iIteration or 4
                }
                3 -> {
                    obj1 = input.decodeNullableSerializableElement(descriptor, 3, kSerializerArr[3].value as KSerializer<Any>, obj1) as Map<String, Any?>?
                    iIteration = iIteration or 8
                }
                else -> throw UnknownFieldException(elementIndex)
            }
        }

        input.endStructure(descriptor)
        // Longs that were absent stay 0 and maps stay null, and the mask is passed alongside so
        // the constructor receives which fields were actually read.
        return SignedPayload(iIteration, long, expiresAt, obj0, obj1)
    }

    /**
     * Returned in descriptor order, with element 3 wrapped in nullable to match its nullable
     * encode and decode calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = SignedPayload.childSerializers
        return arrayOf<KSerializer<*>>(
            Long.serializer(),
            Long.serializer(),
            serializers[2].value,
            (serializers[3].value as KSerializer<Any>).nullable
        )
    }
}
