package app.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

object IntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleInt", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Int) {
        // Any Number is accepted and truncated by intValue, so 3.9 is written as 3.
        val intValue = (value as Number).toInt()
        // Only JSON encoders work; any other encoder fails this cast with ClassCastException.
        val jsonEncoder = encoder as JsonEncoder
        jsonEncoder.encodeJsonElement(JsonPrimitive(intValue))
    }

    override fun deserialize(decoder: Decoder): Int {
        val jsonDecoder = decoder as JsonDecoder
        val parseNumber = jsonDecoder.decodeJsonElement().jsonPrimitive
        // Content that does not parse as an int gives null, which leads to the
        // SerializationException below.
        val intOrNull = parseNumber.content.toIntOrNull()
        if (intOrNull != null) {
            return intOrNull
        }
        throw SerializationException("Invalid integer " + parseNumber.content)
    }
}
