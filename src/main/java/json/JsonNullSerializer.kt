/*
 * Writes and reads the single JSON null value. Both directions first pass the encoder or decoder
 * to Card. Reading then requires the next token to be a null mark and otherwise throws.
 */
package json

import app.serialization.JsonDecodeException
import common.Card
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNull

@OptIn(InternalSerializationApi::class)
internal object JsonNullSerializer : KSerializer<JsonNull> {
    /**
     * An ENUM kind with no elements, so the descriptor carries only the name.
     */
    override val descriptor: SerialDescriptor = buildSerialDescriptor("kotlinx.serialization.json.JsonNull",
        SerialKind.ENUM)

    override fun serialize(encoder: Encoder, value: JsonNull) {
        Card.verifyJsonEncoder(encoder)
        encoder.encodeNull()
    }

    override fun deserialize(decoder: Decoder): JsonNull {
        Card.verifyJsonDecoder(decoder)
        // Anything other than a null mark is rejected.
        if (decoder.decodeNotNullMark()) {
            throw JsonDecodeException("Expected 'null' literal", 0)
        }
        // Consumes the null token itself; returning without this call would leave it unread for
        // the next value.
        decoder.decodeNull()
        return JsonNull
    }
}
