package app.network;

import app.codec.Encoder;
import app.codec.FieldDescriptor;
import app.core.ComposeStringsHelper;
import app.coroutines.CoroutineRunner;
import app.metrics.Descriptor;
import app.metrics.SizeKind;
import app.model.KSerializer;
import app.model.SerializationException;
import app.serialization.SerialDescriptorImpl;
import app.text.StringUtils2;
import json.JsonDecoder;
import json.JsonEncoder;
import json.JsonNumber;
import json.JsonNumbers;

public final class IntSerializer implements KSerializer {
    public static final IntSerializer INSTANCE = new IntSerializer();
    public static final SerialDescriptorImpl DESCRIPTOR = CoroutineRunner.createDescriptor("FlexibleInt", SizeKind.kindSix);

    @Override
    public final void serialize(Encoder encoder, Object value) {
        // Any Number is accepted and truncated by intValue, so 3.9 is written as 3.
        int intValue = ((Number) value).intValue();
        // Only JSON encoders work; any other encoder fails this cast with ClassCastException.
        JsonEncoder jsonEncoder = (JsonEncoder) encoder;
        jsonEncoder.encodeJsonElement(JsonNumbers.fromInt(intValue));
    }

    @Override
    public final Object deserialize(FieldDescriptor decoder) {
        JsonDecoder jsonDecoder = (JsonDecoder) decoder;
        JsonNumber parseNumber = JsonNumbers.parseNumber(jsonDecoder.decodeJsonElement());
        // Content that does not parse as an int gives null, which leads to the
        // SerializationException below.
        Integer intOrNull = StringUtils2.toIntOrNull(parseNumber.getContent());
        if (intOrNull != null) {
            return intOrNull;
        }
        throw new SerializationException(ComposeStringsHelper.format("Invalid integer ", parseNumber.getContent()));
    }

    @Override
    public final Descriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
