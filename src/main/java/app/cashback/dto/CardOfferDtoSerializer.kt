/*
 * Reads and writes CardOfferDto as a nine-element structure whose element indices 0 to 8 follow
 * the constructor order. The descriptor names the elements and marks which are optional,
 * childSerializers gives one serializer per element in that same order, and deserialize and
 * serialize address elements by those indices. Decoding records each index read as a bit in a mask
 * and rejects input that lacks offerId. Encoding always writes offerId and writes an optional
 * element only when it is non-null or the format asks for defaults. The file-level suppression
 * allows calls to library-internal helpers such as throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import app.network.IntSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CardOfferDtoSerializer : GeneratedSerializer<CardOfferDto> {
    /**
     * The element count 9 must equal the number of addElement calls, and the position of each call
     * is the index used by childSerializers, the when branches and the encode calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "ru.misaria.android.shared.cashback.data.dto.CardOfferDto",
        this,
        9
    ).apply {
        // The second argument is isOptional: false makes offerId required, while true on the
        // others lets them be missing from the input.
        addElement("offerId", false)
        addElement("title", true)
        addElement("appKey", true)
        addElement("androidScheme", true)
        addElement("scheme", true)
        addElement("imageUrl", true)
        addElement("advantages", true)
        addElement("actionButton", true)
        addElement("promotionUrl", true)
    }

    /**
     * Entry i must stay at the index of its addElement call; the advantages entry reuses the lazy
     * list serializer from CardOfferDto's companion and wraps it as nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer.INSTANCE,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        (CardOfferDto.childSerializers[6]!!.value as KSerializer<List<String>>).nullable,
        CardButtonDto.serializer().nullable,
        String.serializer().nullable,
    )

    /**
     * Reads element indices from the decoder until it reports -1, decoding each one into a local
     * and setting bit 1 shl index in seen. Indices may arrive in any order.
     */
    override fun deserialize(decoder: Decoder): CardOfferDto {
        val descriptor: SerialDescriptor = this.descriptor
        val decoder2: CompositeDecoder = decoder.beginStructure(descriptor)
        val serializers: Array<Lazy<KSerializer<*>>?> = CardOfferDto.childSerializers
        // This placeholder 0 is never returned, because a missing offerId throws after the loop.
        var offerId: Int = 0
        var title: String? = null
        var appKey: String? = null
        var androidScheme: String? = null
        var scheme: String? = null
        var imageUrl: String? = null
        var advantages: List<String>? = null
        var actionButton: CardButtonDto? = null
        var promotionUrl: String? = null
        // Bit i marks that element i was read; for example, input holding offerId and title leaves
        // seen at 0x1 or 0x2 = 0x3, and promotionUrl at index 8 sets 0x100.
        var seen: Int = 0

        var inputSize: Int = 1
        while (inputSize != -1) {
            val index: Int = decoder2.decodeElementIndex(descriptor)
            // An index other than -1 and 0 to 8 throws UnknownFieldException.
            when (index) {
                -1 -> {
                    inputSize = -1
                }

                0 -> {
                    offerId = decoder2.decodeSerializableElement(descriptor, 0, IntSerializer.INSTANCE, offerId)
                    seen = seen or 0x1
                }

                1 -> {
                    title = decoder2.decodeNullableSerializableElement(descriptor, 1, String.serializer(), title)
                    seen = seen or 0x2
                }

                2 -> {
                    appKey = decoder2.decodeNullableSerializableElement(descriptor, 2, String.serializer(), appKey)
                    seen = seen or 0x4
                }

                3 -> {
                    androidScheme = decoder2.decodeNullableSerializableElement(descriptor, 3, String.serializer(), androidScheme)
                    seen = seen or 0x8
                }

                4 -> {
                    scheme = decoder2.decodeNullableSerializableElement(descriptor, 4, String.serializer(), scheme)
                    seen = seen or 0x10
                }

                5 -> {
                    imageUrl = decoder2.decodeNullableSerializableElement(descriptor, 5, String.serializer(), imageUrl)
                    seen = seen or 0x20
                }

                // Slot 6 of the companion array is the only non-null one, so the !! holds for this
                // index alone.
                6 -> {
                    advantages = decoder2.decodeNullableSerializableElement(
                        descriptor, 6, serializers[6]!!.value as KSerializer<List<String>?>, advantages
                    )
                    seen = seen or 0x40
                }

                7 -> {
                    actionButton = decoder2.decodeNullableSerializableElement(
                        descriptor, 7, CardButtonDto.serializer(), actionButton
                    )
                    seen = seen or 0x80
                }

                8 -> {
                    promotionUrl = decoder2.decodeNullableSerializableElement(descriptor, 8, String.serializer(), promotionUrl)
                    seen = seen or 0x100
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure runs before the required-field check, so a missing offerId is reported only
        // after the whole object has been consumed.
        decoder2.endStructure(descriptor)
        // offerId is the only required element.
        if ((seen and 0x1) != 0x1) {
            // With only title present, seen is 0x2 and 0x2 and 0x1 is 0, so this throws; once
            // offerId is read, the mask test passes.
            throwMissingFieldException(seen, 0x1, descriptor)
        }
        // Absent optional elements are passed here as the null their locals started with rather
        // than as constructor defaults, so a non-null default added to CardOfferDto would also
        // need a matching initial local above.
        return CardOfferDto(
            offerId, title, appKey, androidScheme, scheme, imageUrl, advantages, actionButton, promotionUrl
        )
    }

    /**
     * Formats that do not encode default values therefore omit null optional fields entirely,
     * while offerId is written every time.
     */
    override fun serialize(encoder: Encoder, value: CardOfferDto) {
        val descriptor: SerialDescriptor = this.descriptor
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        val serializers: Array<Lazy<KSerializer<*>>?> = CardOfferDto.childSerializers
        output.encodeSerializableElement(descriptor, 0, IntSerializer.INSTANCE, value.offerId)
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.title != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.title)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.appKey != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.appKey)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.androidScheme != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.androidScheme)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.scheme != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.scheme)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.imageUrl != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.imageUrl)
        }
        // Uses the same companion list serializer as deserialize, cast here to the non-null list
        // type that the encode call expects.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.advantages != null) {
            output.encodeNullableSerializableElement(
                descriptor, 6, serializers[6]!!.value as KSerializer<List<String>>, value.advantages
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.actionButton != null) {
            output.encodeNullableSerializableElement(descriptor, 7, CardButtonDto.serializer(), value.actionButton)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.promotionUrl != null) {
            output.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.promotionUrl)
        }
        output.endStructure(descriptor)
    }
}
