/*
 * Reads and writes ShopRatesDto as a one-element structure. Its required shops list is handled by
 * the serializer stored in slot 0 of ShopRatesDto.childSerializers. Deserialize loops until the
 * decoder reports done, records whether shops was read and throws if it never was; serialize
 * always writes the list.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object ShopRatesDtoSerializer : GeneratedSerializer<ShopRatesDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "ru.misaria.android.shared.cashback.data.dto.ShopRatesDto",
        this,
        1
    ).apply {
        // isOptional is false, which is why deserialize rejects input without shops.
        addElement("shops", false)
    }

    /**
     * Reading value initializes the lazy slot 0 on first use; the !! depends on that slot being
     * non-null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        ShopRatesDto.childSerializers[0]!!.value,
    )

    override fun deserialize(decoder: Decoder): ShopRatesDto {
        val descriptor: SerialDescriptor = this.descriptor
        val decoder2: CompositeDecoder = decoder.beginStructure(descriptor)
        // This is the same shared array that childSerializers reads, so decode and encode use one
        // list serializer instance.
        val serializers: Array<Lazy<KSerializer<*>>?> = ShopRatesDto.childSerializers
        var shops: List<ShopRateDto>? = null
        var seen: Int = 0

        var inputSize: Int = 1
        while (inputSize != -1) {
            val index: Int = decoder2.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    inputSize = -1
                }

                0 -> {
                    shops = decoder2.decodeSerializableElement(
                        descriptor, 0, serializers[0]!!.value as KSerializer<List<ShopRateDto>?>, shops
                    )
                    // Assigning 1 instead of or-ing a bit is enough here, because 0x1 is the only
                    // bit in the mask.
                    seen = 1
                }

                else -> throw UnknownFieldException(index)
            }
        }
        decoder2.endStructure(descriptor)
        // The shops list is required.
        if ((seen and 0x1) != 0x1) {
            // For an empty object seen stays 0, so 0 and 0x1 fails the test and the missing-field
            // exception is thrown for shops.
            throwMissingFieldException(seen, 0x1, descriptor)
        }
        return ShopRatesDto(shops!!)
    }

    override fun serialize(encoder: Encoder, value: ShopRatesDto) {
        val descriptor: SerialDescriptor = this.descriptor
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        val serializers: Array<Lazy<KSerializer<*>>?> = ShopRatesDto.childSerializers
        // The element is required, so it is written unconditionally; the cast narrows the shared
        // serializer to the list type.
        output.encodeSerializableElement(
            descriptor, 0, serializers[0]!!.value as KSerializer<List<ShopRateDto>>, value.shops
        )
        output.endStructure(descriptor)
    }
}
