/*
 * Converts PurchaseFlowState to and from any kotlinx.serialization format as a structure of six
 * indexed elements. serialize writes an element only when the format asks for defaults or the
 * value differs from its empty, false or zero default. deserialize starts from those same defaults
 * and overwrites whichever indices the decoder reports, so omitted elements come back as defaults.
 * Collection elements use serializers picked by index from PurchaseFlowState.serializers, while
 * the Boolean and Long elements use primitive serializers. The descriptor order, the indices in
 * both methods and the childSerializers array must stay in step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package purchases

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Сериализатор [PurchaseFlowState]. Все шесть полей необязательны: поле со
 * значением по умолчанию пишется, только если формат требует писать умолчания.
 */
object PurchaseFlowStateSerializer : GeneratedSerializer<PurchaseFlowState> {
    /**
     * The count 6 must equal the number of addElement calls, and each true marks the element
     * optional, so input lacking it still decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ru.misaria.android.shared.purchases.domain.model.PurchaseFlowState", PurchaseFlowStateSerializer, 6).apply {
        addElement("awaiting", true)
        addElement("wbSeen", true)
        addElement("wbSeeded", true)
        addElement("checkoutAmounts", true)
        addElement("amountRevision", true)
        addElement("reportedOrderKeys", true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: PurchaseFlowState) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        val slots = PurchaseFlowState.serializers

        // Collections compare by content, so an empty awaiting map is skipped unless the format
        // forces defaults.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.awaiting != emptyMap<String, List<PendingCheckout>>()) {
            composite.encodeSerializableElement(descriptor, 0, slots[0].value as KSerializer<Map<String, List<PendingCheckout>>>, value.awaiting)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.wbSeen != emptySet<String>()) {
            composite.encodeSerializableElement(descriptor, 1, slots[1].value as KSerializer<Set<String>>, value.wbSeen)
        }

        // With a default of false, only a true wbSeeded is written unless defaults are forced.
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.wbSeeded) {
            composite.encodeBooleanElement(descriptor, 2, value.wbSeeded)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.checkoutAmounts != emptySet<String>()) {
            composite.encodeSerializableElement(descriptor, 3, slots[3].value as KSerializer<Set<String>>, value.checkoutAmounts)
        }

        // For example, amountRevision 0 is omitted and 5 is written as element 4.
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.amountRevision != 0L) {
            composite.encodeLongElement(descriptor, 4, value.amountRevision)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.reportedOrderKeys != emptyMap<String, Set<String>>()) {
            composite.encodeSerializableElement(descriptor, 5, slots[5].value as KSerializer<Map<String, Set<String>>>, value.reportedOrderKeys)
        }

        // endStructure closes the structure opened by beginStructure and must follow the last
        // element write.
        composite.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): PurchaseFlowState {
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        val slots = PurchaseFlowState.serializers

        // These start values must match the defaults that serialize compares against, otherwise a
        // skipped element would decode differently from what was written.
        var awaiting: Map<String, List<PendingCheckout>> = emptyMap()
        var wbSeen: Set<String> = emptySet()
        var wbSeeded = false
        var checkoutAmounts: Set<String> = emptySet()
        var amountRevision = 0L
        var reportedOrderKeys: Map<String, Set<String>> = emptyMap()

        var cursor = true
        while (cursor) {
            // The loop ends on -1, which is CompositeDecoder.DECODE_DONE. An index outside 0..5
            // throws UnknownFieldException, and a repeated index simply overwrites the earlier
            // value.
            when (val index = composite.decodeElementIndex(descriptor)) {
                // The current value is passed as the previous value for the element; a cast to the
                // wrong type here would surface as a ClassCastException at runtime.
                0 -> awaiting = composite.decodeSerializableElement(descriptor, 0, slots[0].value as KSerializer<Map<String, List<PendingCheckout>>>, awaiting)
                1 -> wbSeen = composite.decodeSerializableElement(descriptor, 1, slots[1].value as KSerializer<Set<String>>, wbSeen)
                2 -> wbSeeded = composite.decodeBooleanElement(descriptor, 2)
                3 -> checkoutAmounts = composite.decodeSerializableElement(descriptor, 3, slots[3].value as KSerializer<Set<String>>, checkoutAmounts)
                4 -> amountRevision = composite.decodeLongElement(descriptor, 4)
                5 -> reportedOrderKeys = composite.decodeSerializableElement(descriptor, 5, slots[5].value as KSerializer<Map<String, Set<String>>>, reportedOrderKeys)
                -1 -> cursor = false
                else -> throw UnknownFieldException(index)
            }
        }

        composite.endStructure(descriptor)
        return PurchaseFlowState(
            awaiting = awaiting,
            wbSeen = wbSeen,
            wbSeeded = wbSeeded,
            checkoutAmounts = checkoutAmounts,
            amountRevision = amountRevision,
            reportedOrderKeys = reportedOrderKeys,
        )
    }

    /**
     * Positions 2 and 4 hold the primitive serializers because slots is only read at indices 0, 1,
     * 3 and 5.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val slots = PurchaseFlowState.serializers
        return arrayOf(
            slots[0].value,
            slots[1].value,
            BooleanSerializer, // wbSeeded
            slots[3].value,
            LongSerializer, // amountRevision
            slots[5].value,
        )
    }
}
