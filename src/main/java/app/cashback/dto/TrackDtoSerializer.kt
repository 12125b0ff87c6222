/*
 * Converts TrackDto to and from a one-element structure that holds the url string. serialize
 * writes it with encodeStringElement. deserialize loops over the indices the decoder reports,
 * keeps the url it reads, and throws if the url key never appeared, so a TrackDto is built only
 * from input that contains it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object TrackDtoSerializer : GeneratedSerializer<TrackDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            serialName = "ru.misaria.android.shared.cashback.data.dto.TrackDto",
            generatedSerializer = this,
            elementsCount = 1,
        ).also {
            it.addElement(name = "url", isOptional = false)
        }

    override fun serialize(encoder: Encoder, `value`: TrackDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(
                descriptor = descriptor,
            )
        output.encodeStringElement(descriptor, 0, value.url)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TrackDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(
            descriptor = descriptor,
        )
        var cont = true
        var seen = 0
        // Stays null until element 0 is read. The mask, not this null, decides whether the object
        // can be built.
        var url: String? = null
         while (cont) {
            val index = input.decodeElementIndex(
              descriptor = descriptor,
            )
            when (index) {
              -1 -> cont = false
              0 -> {
                url = input.decodeStringElement(descriptor, 0)
                // A repeated url key replaces the earlier value, and the mask stays 1.
                seen = 1
              }
              else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(
              descriptor = descriptor,
            )
        if (1 != (seen and 1)) {
            throwMissingFieldException(seen, 1, descriptor)
        }
        // Reaching this line means seen is 1 and url was assigned a non-null String, so url!! does
        // not throw.
        return TrackDto(
            url = url!!,
        )
    }

    /**
     * A single String.serializer() entry matches element 0 and the string element calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
      )
}
