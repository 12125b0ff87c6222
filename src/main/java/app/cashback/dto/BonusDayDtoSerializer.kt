/*
 * Converts BonusDayDto to and from a three-element structure of day number, amount and state for
 * any kotlinx.serialization format. serialize writes the elements in index order, and deserialize
 * reads them in whatever order the decoder yields, recording each in a bit mask before it builds
 * the object. The descriptor's element order, the index passed to every encode and decode call,
 * and the childSerializers array must all agree, because the index is the only link between them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import app.network.BigDecimalSerializer
import app.network.IntSerializer
import java.math.BigDecimal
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
public object BonusDayDtoSerializer : GeneratedSerializer<BonusDayDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            serialName = "ru.misaria.android.shared.cashback.data.dto.BonusDayDto",
            generatedSerializer = this,
            elementsCount = 3,
        ).also {
            // The order of these calls fixes indices 0, 1 and 2. isOptional = false marks each
            // element as required, which matches the mask test in deserialize.
            it.addElement(name = "dayNumber", isOptional = false)
            it.addElement(name = "amount", isOptional = false)
            it.addElement(name = "state", isOptional = false)
        }

    override fun serialize(encoder: Encoder, `value`: BonusDayDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(
                descriptor = descriptor,
            )
        // The day number is written through IntSerializer rather than as a plain int, and it
        // must stay in step with the first entry of childSerializers.
        output.encodeSerializableElement(descriptor, 0, IntSerializer.INSTANCE, value.dayNumber)
        output.encodeSerializableElement(descriptor, 1, BigDecimalSerializer, value.amount)
        output.encodeStringElement(descriptor, 2, value.state)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): BonusDayDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(
            descriptor = descriptor,
        )
        var cont = true
        // Bits: 1 for dayNumber, 2 for amount, 4 for state. dayNumber starts at 0, so only its bit
        // shows whether it arrived.
        var seen = 0
        var dayNumber = 0
        var amount: BigDecimal? = null
        var state: String? = null
         while (cont) {
            val index = input.decodeElementIndex(
              descriptor = descriptor,
            )
            // -1 ends the loop, and an index outside 0..2 throws UnknownFieldException. A repeated
            // key overwrites the earlier value.
            when (index) {
              -1 -> cont = false
              0 -> {
                val value = input.decodeSerializableElement(descriptor, 0, IntSerializer.INSTANCE, dayNumber)
                dayNumber = value
                seen = seen or 1
              }
              1 -> {
                amount = input.decodeSerializableElement(descriptor, 1, BigDecimalSerializer,
                  amount)
                seen = seen or 2
              }
              2 -> {
                state = input.decodeStringElement(descriptor, 2)
                seen = seen or 4
              }
              else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(
              descriptor = descriptor,
            )
        // Все три поля обязательны.
        if (7 != (seen and 7)) {
            // Example: if only dayNumber and state arrive, seen = 1 or 4 = 5, and 5 and 7 = 5. The
            // unset bit 2 makes the call report amount as missing.
            throwMissingFieldException(seen, 7, descriptor)
        }
        // Once the mask test passes, amount and state have both been assigned, so the !! operators
        // cannot throw.
        return BonusDayDto(
            dayNumber = dayNumber,
            amount = amount!!,
            state = state!!,
        )
    }

    /**
     * The descriptor built with generatedSerializer = this takes its element descriptors from this
     * array, so entry i must be the serializer used for element i.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer.INSTANCE,
        BigDecimalSerializer,
        String.serializer(),
      )
}
