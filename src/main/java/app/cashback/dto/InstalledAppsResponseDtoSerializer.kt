/*
 * Converts InstalledAppsResponseDto to and from a one-element structure whose only field,
 * accepted, is an Int written and read with the primitive int element calls. deserialize loops
 * until the decoder signals the end, keeps the last accepted value it sees, and fails if the field
 * never appeared.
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
public object InstalledAppsResponseDtoSerializer : GeneratedSerializer<InstalledAppsResponseDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            serialName = "ru.misaria.android.shared.cashback.data.dto.InstalledAppsResponseDto",
            generatedSerializer = this,
            elementsCount = 1,
        ).also {
            it.addElement(name = "accepted", isOptional = false)
        }

    override fun serialize(encoder: Encoder, `value`: InstalledAppsResponseDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(
                descriptor = descriptor,
            )
        output.encodeIntElement(descriptor, 0, value.accepted)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): InstalledAppsResponseDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(
            descriptor = descriptor,
        )
        var cont = true
        var seen = 0
        // Starts at 0, so this variable cannot tell a missing field from a real 0; only seen
        // records whether the field arrived.
        var accepted = 0
         while (cont) {
            val index = input.decodeElementIndex(
              descriptor = descriptor,
            )
            when (index) {
              -1 -> cont = false
              0 -> {
                accepted = input.decodeIntElement(descriptor, 0)
                // With a single element, the mask is simply set to 1 rather than OR-ed, which
                // gives the same result.
                seen = 1
              }
              else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(
              descriptor = descriptor,
            )
        // seen is either 0 or 1 here. A 0 means no accepted key arrived, and
        // throwMissingFieldException reports it.
        if (1 != (seen and 1)) {
            throwMissingFieldException(seen, 1, descriptor)
        }
        return InstalledAppsResponseDto(
            accepted = accepted,
        )
    }

    /**
     * Int.serializer() matches the encodeIntElement and decodeIntElement calls used for element 0.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
      )
}
