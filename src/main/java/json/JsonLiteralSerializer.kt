/*
 * Writes a JSON literal through the most specific encoder call its content allows, and reads one
 * back as a whole element. serialize tests its cases in a fixed order: quoted string, forced
 * inline type, signed long, unsigned long, double and boolean. Anything left is written as a
 * string, and the first match wins. deserialize accepts only a literal element.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the library's internal members, as its own code uses them

package json

import common.Card
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonLiteral
import kotlinx.serialization.json.internal.JsonDecodingException

internal object JsonLiteralSerializer : KSerializer<JsonLiteral> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING
    )

    override fun serialize(encoder: Encoder, value: JsonLiteral) {
        val content = value.content
        Card.verifyJsonEncoder(encoder)
        if (value.isString) {
            encoder.encodeString(content)
            return
        }
        // A set inline descriptor is checked before any number parsing, so the text is passed
        // through that descriptor unchanged.
        val inlineDescriptor = value.coerceToInlineType
        if (inlineDescriptor != null) {
            encoder.encodeInline(inlineDescriptor).encodeString(content)
            return
        }
        
        // Signed parsing comes before the unsigned and double cases, so "5" is written as the long
        // 5, not 5.0.
        val longOrNull = content.toLongOrNull()
        if (longOrNull != null) {
            encoder.encodeLong(longOrNull.toLong())
            return
        }
        
        // Values above Long.MAX_VALUE are written as inline unsigned longs.
        val inlineResult = content.toULongOrNull()
        if (inlineResult != null) {
            // toLong keeps the same 64 bits, so 18446744073709551615 becomes -1 here, and only the
            // ULong descriptor marks it as unsigned.
            val value = inlineResult.toLong()
            encoder.encodeInline(ULong.serializer().descriptor).encodeLong(value)
            return
        }
        
        val doubleOrNull = content.toDoubleOrNull()
        if (doubleOrNull != null) {
            encoder.encodeDouble(doubleOrNull.toDouble())
            return
        }
        
        val boolean = when (content) {
            "true" -> true
            "false" -> false
            else -> null
        }
        if (boolean != null) {
            encoder.encodeBoolean(boolean)
        } else {
            encoder.encodeString(content)
        }
    }

    /**
     * A JsonNull, object or array element fails the check below and raises a decoding error with
     * position -1.
     */
    override fun deserialize(decoder: Decoder): JsonLiteral {
        val decodeJsonElement = Card.verifyJsonDecoder(decoder).decodeJsonElement()
        if (decodeJsonElement is JsonLiteral) {
            return decodeJsonElement
        }
        throw JsonDecodingException(
            -1,
            "Unexpected JSON element, expected JsonLiteral, had " + decodeJsonElement::class,
            decodeJsonElement.toString()
        )
    }
}
