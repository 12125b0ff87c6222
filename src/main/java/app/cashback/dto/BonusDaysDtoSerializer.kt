/*
 * Converts BonusDaysDto to and from a two-element structure. The list of days goes through a list
 * serializer over BonusDayDtoSerializer, and the streak goes through BonusStreakDto.serializer().
 * deserialize loops over the element indices from the decoder, tracks which of the two arrived in
 * a bit mask, and rejects the input unless both did. The element order in the descriptor, the
 * indices passed to each call and the childSerializers array must stay aligned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object BonusDaysDtoSerializer : GeneratedSerializer<BonusDaysDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            serialName = "ru.misaria.android.shared.cashback.data.dto.BonusDaysDto",
            generatedSerializer = this,
            elementsCount = 2,
        ).also {
            it.addElement(name = "content", isOptional = false)
            it.addElement(name = "streak", isOptional = false)
        }

    /**
     * Built on first use. Under PUBLICATION several threads may run the initializer at once, but
     * only the first result is stored, and every caller then gets that one instance.
     */
    private val contentSerializer: KSerializer<List<BonusDayDto>> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ListSerializer(BonusDayDtoSerializer)
    }

    override fun serialize(encoder: Encoder, `value`: BonusDaysDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(
                descriptor = descriptor,
            )
        output.encodeSerializableElement(descriptor, 0, contentSerializer,
          value.content)
        // The streak uses BonusStreakDto.serializer(), matching the second entry of childSerializers.
        output.encodeSerializableElement(descriptor, 1, BonusStreakDto.serializer(), value.streak)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): BonusDaysDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(
            descriptor = descriptor,
        )
        var cont = true
        var seen = 0
        var content: List<BonusDayDto>? = null
        var streak: BonusStreakDto? = null
         while (cont) {
            val index = input.decodeElementIndex(
              descriptor = descriptor,
            )
            // -1 ends the loop, and an index other than 0 or 1 throws UnknownFieldException. The
            // current value is passed as the previous value, and if a key repeats, the newly
            // decoded value replaces the old one.
            when (index) {
              -1 -> cont = false
              0 -> {
                content = input.decodeSerializableElement(descriptor, 0, contentSerializer, content)
                seen = seen or 1
              }
              1 -> {
                streak = input.decodeSerializableElement(descriptor, 1, BonusStreakDto.serializer(),
                  streak)
                seen = seen or 2
              }
              else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(
              descriptor = descriptor,
            )
        // Оба поля обязательны.
        if (3 != (seen and 3)) {
            // Example: an object with content but no streak leaves seen = 1, and 1 and 3 = 1, so
            // the call reports element 1, streak, as missing.
            throwMissingFieldException(seen, 3, descriptor)
        }
        return BonusDaysDto(
            content = content!!,
            streak = streak!!,
        )
    }

    /**
     * The entry order mirrors the element indices, so the same cached list serializer used in
     * serialize and deserialize sits at position 0.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
          contentSerializer,
          BonusStreakDto.serializer(),
        )
}
