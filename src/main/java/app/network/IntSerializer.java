/*
 * Serializes integers for JSON only: values are written as JSON numbers, and reading accepts a
 * number or a string whose content parses as an int, so both 42 and "42" decode to 42. A non-JSON
 * encoder or decoder fails the cast.
 */
package app.network;

import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonEncoder;
import kotlinx.serialization.json.JsonPrimitive;

public final class IntSerializer implements KSerializer<Integer> {
    public static final IntSerializer INSTANCE = new IntSerializer();
    public static final SerialDescriptor DESCRIPTOR = SerialDescriptorsKt.PrimitiveSerialDescriptor("FlexibleInt", PrimitiveKind.INT.INSTANCE);

    @Override
    public final void serialize(Encoder encoder, Integer value) {
        int intValue = ((Number) value).intValue();
        JsonEncoder jsonEncoder = (JsonEncoder) encoder;
        jsonEncoder.encodeJsonElement(JsonElementKt.JsonPrimitive(intValue));
    }

    @Override
    public final Integer deserialize(Decoder decoder) {
        JsonDecoder jsonDecoder = (JsonDecoder) decoder;
        // A JSON object or array here is not a primitive, so getJsonPrimitive throws before any
        // parsing.
        JsonPrimitive parseNumber = JsonElementKt.getJsonPrimitive(jsonDecoder.decodeJsonElement());
        // getContent gives the text without quotes; toIntOrNull rejects decimals like "4.5" and
        // values beyond int range, leading to the exception below.
        Integer intOrNull = StringsKt.toIntOrNull(parseNumber.getContent());
        if (intOrNull != null) {
            return intOrNull;
        }
        throw new SerializationException("Invalid integer " + parseNumber.getContent());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
