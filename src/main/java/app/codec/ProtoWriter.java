/*
 * Element-level write interface that mirrors ProtoReader. Each write method takes the structure's
 * descriptor, an element index and the value to store, and beginStruct returns a kotlinx Encoder
 * for the element at the given index.
 */
package app.codec;

import kotlinx.serialization.descriptors.SerialDescriptor;


import kotlinx.serialization.KSerializer;

/**
 * Writes the element values of a structure.
 */
public interface ProtoWriter {

    kotlinx.serialization.encoding.Encoder beginStruct(SerialDescriptor source, int index);

    void writeBoolean(SerialDescriptor descriptor, int index, boolean value);

    void writeByte(SerialDescriptor source, int index, byte value);

    void writeShort(SerialDescriptor source, int index, short value);

    void writeLong(SerialDescriptor descriptor, int index, long value);

    void writeFloat(SerialDescriptor source, int index, float value);

    void writeDouble(SerialDescriptor source, int index, double value);

    void writeChar(SerialDescriptor source, int index, char value);

    void writeString(SerialDescriptor descriptor, int index, String value);

    /**
     * Object elements go through these two methods together with their serializer, one for the
     * group form and one for the message form.
     */
    void writeGroupField(SerialDescriptor descriptor, int index, KSerializer serializer, Object value);

    void writeMessageField(SerialDescriptor descriptor, int index, KSerializer serializer, Object value);

    boolean hasFieldSet(SerialDescriptor descriptor);

    void startGroup(SerialDescriptor descriptor);

    void writeTagged(int tag, int index, SerialDescriptor descriptor);
}
