/*
 * Serializes BigDecimal for kotlinx JSON only. Encoding writes an unquoted literal from
 * toPlainString, so 1E+3 is written as 1000. Decoding accepts any JSON primitive whose text parses
 * as a decimal. Under a format that is not JSON, both casts throw ClassCastException.
 */
package app.network

import java.math.BigDecimal
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonUnquotedLiteral
import kotlinx.serialization.json.jsonPrimitive

object BigDecimalSerializer : KSerializer<BigDecimal> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.STRING)

    // Written as a bare JSON number so no precision is lost.
    @OptIn(ExperimentalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: BigDecimal) {
        (encoder as JsonEncoder).encodeJsonElement(JsonUnquotedLiteral(value.toPlainString()))
    }

    override fun deserialize(decoder: Decoder): BigDecimal {
        // content is the text without quotes, so both 12.50 and "12.50" decode to 12.50. JSON null
        // has the content "null" and fails with SerializationException.
        val value = (decoder as JsonDecoder).decodeJsonElement().jsonPrimitive
        return value.content.toBigDecimalOrNull()
            ?: throw SerializationException("Invalid decimal ${value.content}")
    }
}
