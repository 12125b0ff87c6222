/*
 * Reads and writes ClaimDto as a one-element structure holding an optional reward, which
 * MoneyDto's serializer handles. Deserialize loops over element indices until the decoder reports
 * done; serialize writes reward only when it is non-null or the format asks for defaults. No field
 * is required, so an empty object decodes to ClaimDto(null).
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ClaimDtoSerializer : GeneratedSerializer<ClaimDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "ru.misaria.android.shared.cashback.data.dto.ClaimDto",
        this,
        1
    ).apply {
        // Marking reward optional lets input without it decode without error.
        addElement("reward", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        MoneyDto.serializer().nullable,
    )

    /**
     * No seen mask is kept, because the single element is optional and needs no presence check.
     */
    override fun deserialize(decoder: Decoder): ClaimDto {
        val descriptor: SerialDescriptor = this.descriptor
        val decoder2: CompositeDecoder = decoder.beginStructure(descriptor)
        var reward: MoneyDto? = null

        var inputSize: Int = 1
        while (inputSize != -1) {
            val index: Int = decoder2.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    inputSize = -1
                }

                // Index 0 is the only valid one; any other index except -1 throws
                // UnknownFieldException.
                0 -> reward = decoder2.decodeNullableSerializableElement(
                    descriptor, 0, MoneyDto.serializer(), reward
                )

                else -> throw UnknownFieldException(index)
            }
        }
        decoder2.endStructure(descriptor)
        return ClaimDto(reward)
    }

    override fun serialize(encoder: Encoder, value: ClaimDto) {
        val descriptor: SerialDescriptor = this.descriptor
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // A null reward is left out unless the format encodes default values.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.reward != null) {
            output.encodeNullableSerializableElement(descriptor, 0, MoneyDto.serializer(), value.reward)
        }
        output.endStructure(descriptor)
    }
}
