/*
 * Reads and writes ShopRateDto as a two-element structure: domain as a plain string at index 0,
 * and ratePercent through BigDecimalSerializer at index 1. Deserialize takes elements in whatever
 * order the decoder yields them, marks each one in a bit mask and requires both before it builds
 * the object. Serialize writes both elements unconditionally, since neither is nullable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import app.network.BigDecimalSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import java.math.BigDecimal

@OptIn(InternalSerializationApi::class)
object ShopRateDtoSerializer : GeneratedSerializer<ShopRateDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "ru.misaria.android.shared.cashback.data.dto.ShopRateDto",
        this,
        2
    ).apply {
        // Both elements are registered as not optional, matching the mask 0x3 that deserialize
        // checks.
        addElement("domain", false)
        addElement("ratePercent", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        BigDecimalSerializer,
    )

    override fun deserialize(decoder: Decoder): ShopRateDto {
        val descriptor: SerialDescriptor = this.descriptor
        val decoder2: CompositeDecoder = decoder.beginStructure(descriptor)
        // The locals start as null because neither field has a default; the mask check below
        // ensures both are set before the !! in the constructor call.
        var domain: String? = null
        var ratePercent: BigDecimal? = null
        var seen: Int = 0

        var inputSize: Int = 1
        while (inputSize != -1) {
            val index: Int = decoder2.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    inputSize = -1
                }

                0 -> {
                    // domain is read with the decoder's string primitive rather than through a
                    // serializer, and serialize mirrors this with encodeStringElement.
                    domain = decoder2.decodeStringElement(descriptor, 0)
                    seen = seen or 0x1
                }

                1 -> {
                    ratePercent = decoder2.decodeSerializableElement(
                        descriptor, 1, BigDecimalSerializer, ratePercent
                    )
                    seen = seen or 0x2
                }

                else -> throw UnknownFieldException(index)
            }
        }
        decoder2.endStructure(descriptor)
        // Both elements are required.
        if ((seen and 0x3) != 0x3) {
            // With only domain present, seen is 0x1 and 0x1 and 0x3 is 0x1, not 0x3, so this
            // throws for the missing ratePercent.
            throwMissingFieldException(seen, 0x3, descriptor)
        }
        return ShopRateDto(domain!!, ratePercent!!)
    }

    override fun serialize(encoder: Encoder, value: ShopRateDto) {
        val descriptor: SerialDescriptor = this.descriptor
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.domain)
        output.encodeSerializableElement(descriptor, 1, BigDecimalSerializer, value.ratePercent)
        output.endStructure(descriptor)
    }
}
