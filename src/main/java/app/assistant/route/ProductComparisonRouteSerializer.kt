/*
 * Converts ProductComparisonRoute to and from kotlinx.serialization formats as a structure of
 * seven indexed elements. serialize always writes id and name, then writes each optional element
 * only when it differs from its default or when the format asks for defaults. deserialize fills
 * locals preset to those same defaults and sets one mask bit per element it sees. It rejects input
 * that lacks id or name before building the route. The descriptor order, the indices in both
 * methods and childSerializers must match one another.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.assistant.route

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object ProductComparisonRouteSerializer : GeneratedSerializer<ProductComparisonRoute> {
    /**
     * Positions here fix indices 0 to 6; id and name are the only required elements, matching the
     * two constructor parameters without defaults.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "ru.misaria.android.feature.assistant.presentation.ProductComparisonRoute",
    ) {
        element("id", String.serializer().descriptor, isOptional = false)
        element("name", String.serializer().descriptor, isOptional = false)
        // Nullable descriptors let url, price, rating and brand carry an explicit null when a
        // format writes defaults.
        element("url", String.serializer().nullable.descriptor, isOptional = true)
        element("price", String.serializer().nullable.descriptor, isOptional = true)
        element("rating", String.serializer().nullable.descriptor, isOptional = true)
        element("reviews", Int.serializer().descriptor, isOptional = true)
        element("brand", String.serializer().nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: ProductComparisonRoute) {
        encoder.beginStructure(descriptor).let { encoderOutput: CompositeEncoder ->
            val id = value.id
            val name = value.name
            val url = value.url
            val price = value.price
            val rating = value.rating
            val reviews = value.reviews
            val brand = value.brand
            encoderOutput.encodeStringElement(descriptor, 0, id)
            encoderOutput.encodeStringElement(descriptor, 1, name)
            // With default format settings a null url is left out, and decoding restores it as
            // null from the local's initial value.
            if (encoderOutput.shouldEncodeElementDefault(descriptor, 2) || url != null) {
                encoderOutput.encodeNullableSerializableElement(descriptor, 2, String.serializer(), url)
            }
            if (encoderOutput.shouldEncodeElementDefault(descriptor, 3) || price != null) {
                encoderOutput.encodeNullableSerializableElement(descriptor, 3, String.serializer(), price)
            }
            if (encoderOutput.shouldEncodeElementDefault(descriptor, 4) || rating != null) {
                encoderOutput.encodeNullableSerializableElement(descriptor, 4, String.serializer(), rating)
            }
            // The same rule holds for the Int: reviews 0 is omitted and decoded back as 0, while
            // reviews 12 is always written.
            if (encoderOutput.shouldEncodeElementDefault(descriptor, 5) || reviews != 0) {
                encoderOutput.encodeIntElement(descriptor, 5, reviews)
            }
            if (encoderOutput.shouldEncodeElementDefault(descriptor, 6) || brand != null) {
                encoderOutput.encodeNullableSerializableElement(descriptor, 6, String.serializer(), brand)
            }
            encoderOutput
        }.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ProductComparisonRoute {
        // Each local starts at the constructor default, so an element missing from the input keeps
        // that default; id and name start null only until the mask check settles them.
        var url: String? = null
        var reviews = 0
        var price: String? = null
        var brand: String? = null
        var rating: String? = null
        var id: String? = null
        var name: String? = null
        // Bits 1, 2, 4, 8, 16, 32 and 64 stand for indices 0 to 6 in order.
        var readFields = 0
        var readNext = true
        decoder.beginStructure(descriptor).let { decoderInput: CompositeDecoder ->
            while (readNext) {
                // Indices come back in input order, so elements may arrive in any order; -1 ends
                // the loop.
                val field = decoderInput.decodeElementIndex(descriptor)
                when (field) {
                    -1 -> {
                        readNext = false
                    }

                    0 -> {
                        id = decoderInput.decodeStringElement(descriptor, 0)
                        readFields = readFields or 1
                    }

                    1 -> {
                        name = decoderInput.decodeStringElement(descriptor, 1)
                        readFields = readFields or 2
                    }

                    2 -> {
                        // The current url goes in as the previous value, as the library call
                        // expects; a second url element in the input overwrites the first.
                        url = decoderInput.decodeNullableSerializableElement(descriptor, 2, String.serializer(), url)
                        readFields = readFields or 4
                    }

                    3 -> {
                        price = decoderInput.decodeNullableSerializableElement(descriptor, 3, String.serializer(), price)
                        readFields = readFields or 8
                    }

                    4 -> {
                        rating = decoderInput.decodeNullableSerializableElement(descriptor, 4, String.serializer(), rating)
                        readFields = readFields or 16
                    }

                    5 -> {
                        reviews = decoderInput.decodeIntElement(descriptor, 5)
                        readFields = readFields or 32
                    }

                    6 -> {
                        brand = decoderInput.decodeNullableSerializableElement(descriptor, 6, String.serializer(), brand)
                        readFields = readFields or 64
                    }

                    else -> throw UnknownFieldException(field)
                }
            }
            decoderInput
        }.endStructure(descriptor)
        // id and name have no defaults, so both must have been read
        if ((readFields and 3) != 3) {
            // Example: input with only id and url gives mask 1 or 4 = 5, and 5 and 3 = 1, not 3,
            // so a missing-field exception is thrown here.
            throwMissingFieldException(readFields, 3, descriptor)
        }
        // The non-null assertions on id and name hold because the mask check passed, so both were
        // set by decodeStringElement.
        return ProductComparisonRoute(
            id = id!!,
            name = name!!,
            url = url,
            price = price,
            rating = rating,
            reviews = reviews,
            brand = brand,
        )
    }

    /**
     * Same order as the descriptor; the nullable String serializers sit at indices 2, 3, 4 and 6.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Int.serializer(),
        String.serializer().nullable,
    )
}
