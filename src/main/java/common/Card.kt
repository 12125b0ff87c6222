package common

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * The checks the JSON element serializers (json/JsonNullSerializer) make first: they work with the
 * Json format only, so any other encoder or decoder throws IllegalStateException.
 */
object Card {
    @JvmStatic
    fun verifyJsonEncoder(encoder: Encoder): JsonEncoder =
        encoder as? JsonEncoder ?: throw IllegalStateException(
            "This serializer can be used only with Json format. Expected Encoder to be JsonEncoder, got ${encoder::class}"
        )

    @JvmStatic
    fun verifyJsonDecoder(decoder: Decoder): JsonDecoder =
        decoder as? JsonDecoder ?: throw IllegalStateException(
            "This serializer can be used only with Json format. Expected Decoder to be JsonDecoder, got ${decoder::class}"
        )
}
