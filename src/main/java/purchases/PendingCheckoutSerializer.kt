/*
 * Writes and reads PendingCheckout as a four-field structure whose element indices 0 to 3 (amount,
 * payment, at, announced) tie the descriptor, serialize and deserialize together. Serialization
 * always writes amount and at, and writes payment and announced only when they differ from null
 * and false, unless the encoder asks for defaults. Deserialization records each field it sees as
 * one bit in a mask, then rejects input that lacks amount or at before building the object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package purchases

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Сериализатор [PendingCheckout]: `amount` и `at` обязательны,
 * `payment` и `announced` пишутся только при отличии от значения по умолчанию.
 */
@OptIn(InternalSerializationApi::class)
object PendingCheckoutSerializer : KSerializer<PendingCheckout> {
    /**
     * The element order here fixes the indices used below, so reordering or inserting an element
     * means changing every index in both methods.
     */
    override val descriptor = buildClassSerialDescriptor("ru.misaria.android.shared.purchases.domain.model.PendingCheckout") {
        element<String>("amount"); element<String?>("payment", isOptional = true)
        element<Long>("at"); element<Boolean>("announced", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: PendingCheckout) = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.amount)
        // A null payment is skipped unless defaults are requested, so a reader sees it as absent
        // and falls back to null.
        if (shouldEncodeElementDefault(descriptor, 1) || value.payment != null) encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.payment)
        encodeLongElement(descriptor, 2, value.timestamp)
        // Only true is written by default, because a missing announced decodes to false anyway.
        if (shouldEncodeElementDefault(descriptor, 3) || value.announced) encodeBooleanElement(descriptor, 3, value.announced)
    }

    override fun deserialize(decoder: Decoder) = decoder.decodeStructure(descriptor) {
        // Bits: 1 amount, 2 payment, 4 at, 8 announced; for example, input with amount and at only
        // gives 5.
        var seen = 0
        var amount: String? = null; var payment: String? = null
        var timestamp = 0L; var announced = false
        while (true) {
            when (val i = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> { amount = decodeStringElement(descriptor, 0); seen = seen or 1 }
                // The current value is passed as the previous one, so a repeated key simply
                // overwrites it.
                1 -> { payment = decodeNullableSerializableElement(descriptor, 1, String.serializer(), payment); seen = seen or 2 }
                2 -> { timestamp = decodeLongElement(descriptor, 2); seen = seen or 4 }; 3 -> { announced = decodeBooleanElement(descriptor, 3); seen = seen or 8 }; else -> throw UnknownFieldException(i)
            }
        }
        // amount (бит 1) и at (бит 4) обязательны.
        if ((seen and 5) != 5) throwMissingFieldException(seen, 5, descriptor)
        // amount cannot be null here, since the mask check throws when bit 1 is missing.
        PendingCheckout(amount = amount!!, payment = payment, at = timestamp, announced = announced)
    }
}
