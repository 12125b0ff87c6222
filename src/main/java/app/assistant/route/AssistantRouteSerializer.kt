/*
 * Converts AssistantRoute to and from kotlinx.serialization formats as a structure of two Boolean
 * elements, fromPage at index 0 and fromResume at index 1. serialize writes the elements by index.
 * deserialize reads indices in whatever order the decoder returns them and records each one in a
 * bit mask. The descriptor, the indices used in both methods and childSerializers must keep the
 * same order, since formats look elements up by position.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.assistant.route

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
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
object AssistantRouteSerializer : GeneratedSerializer<AssistantRoute> {
    /**
     * The order of the elements here fixes the indices 0 and 1 that serialize, deserialize and
     * childSerializers use.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "ru.misaria.android.feature.assistant.presentation.AssistantRoute",
    ) {
        element("fromPage", Boolean.serializer().descriptor, isOptional = false)
        element("fromResume", Boolean.serializer().descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: AssistantRoute) {
        encoder.beginStructure(descriptor).let { encoderOutput: CompositeEncoder ->
            val fromPage = value.fromPage
            val fromResume = value.fromResume
            encoderOutput.encodeBooleanElement(descriptor, 0, fromPage)
            // A false fromResume is skipped unless the format asks for defaults; deserialize
            // restores it from its initial false, so such a route round-trips either way.
            if (encoderOutput.shouldEncodeElementDefault(descriptor, 1) || fromResume) {
                encoderOutput.encodeBooleanElement(descriptor, 1, fromResume)
            }
            encoderOutput
        }.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): AssistantRoute {
        // Bit 1 marks fromPage as read and bit 2 marks fromResume; for example, input holding only
        // fromResume leaves the mask at 2.
        var readFields = 0
        var readNext = true
        var fromPage = false
        var fromResume = false

        decoder.beginStructure(descriptor).let { decoderInput: CompositeDecoder ->
            while (readNext) {
                // The value -1 means the decoder has no more elements; a repeated index just
                // overwrites the value read earlier.
                val field = decoderInput.decodeElementIndex(descriptor)
                when (field) {
                    -1 -> {
                        readNext = false
                    }

                    0 -> {
                        fromPage = decoderInput.decodeBooleanElement(descriptor, 0)
                        readFields = readFields or 1
                    }

                    1 -> {
                        fromResume = decoderInput.decodeBooleanElement(descriptor, 1)
                        readFields = readFields or 2
                    }

                    else -> throw UnknownFieldException(field)
                }
            }
            decoderInput
        }.endStructure(descriptor)
        // fromPage has no default, so it must have been read
        if ((readFields and 1) != 1) {
            // With mask 2, 2 and 1 gives 0, so decoding stops here with a missing-field exception
            // instead of building a route with an assumed fromPage.
            throwMissingFieldException(readFields, 1, descriptor)
        }
        return AssistantRoute(
            fromPage,
            fromResume,
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer(),
        Boolean.serializer(),
    )
}
