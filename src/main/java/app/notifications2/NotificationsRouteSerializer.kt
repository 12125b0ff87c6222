/*
 * Hand-written kotlinx.serialization serializer for NotificationsRoute with a single optional
 * string element at index 0. Encoding writes entryPoint only when it differs from "profile" or
 * when the format asks for defaults to be written. Decoding reads indices until done, records in a
 * bit mask whether entryPoint appeared, and falls back to "profile" when it did not. Both
 * directions rely on the same descriptor, so element indices must match its declaration order.
 */
package app.notifications2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element

@OptIn(InternalSerializationApi::class)
object NotificationsRouteSerializer : GeneratedSerializer<NotificationsRoute> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "ru.misaria.android.feature.notifications.presentation.NotificationsRoute",
    ) {
        // Optional, so input without it still decodes.
        element<String>("entryPoint", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: NotificationsRoute) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // With a format that encodes defaults, "profile" is written. Otherwise only a non-default
        // value such as "search" reaches the output.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.entryPoint != "profile") {
            compositeEncoder.encodeStringElement(descriptor, 0, value.entryPoint)
        }
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): NotificationsRoute {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var decodedEntryPoint: String? = null
        // Bit 0 is set once index 0 is read, which separates an absent field from a present one.
        var mutableElementMask = 0

        while (true) {
            // Any index other than 0 throws, because the descriptor declares only one element. A
            // repeated entryPoint simply overwrites the earlier value.
            when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    decodedEntryPoint = compositeDecoder.decodeStringElement(descriptor, 0)
                    mutableElementMask = mutableElementMask or 1
                }

                else -> throw SerializationException("An unknown field for index $elementIndex")
            }
        }

        compositeDecoder.endStructure(descriptor)
        return NotificationsRoute(
            entryPoint = if (mutableElementMask and 1 == 0) "profile" else requireNotNull(decodedEntryPoint)
        )
    }

    /**
     * The array order must match the descriptor elements: String at index 0.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())
}
