/*
 * Element-level read interface. Each read method takes the structure's descriptor and an element
 * index and returns that element as the matching primitive or String, while readStruct returns a
 * FieldDescriptor for a nested element.
 */
package app.codec;

import kotlinx.serialization.modules.SerializersModule;

import kotlinx.serialization.descriptors.SerialDescriptor;


import kotlinx.serialization.KSerializer;

/**
 * Reader returned by {@link FieldDescriptor#createReader(Descriptor)}.
 */
public interface ProtoReader {

    int readFieldCount(SerialDescriptor descriptor);

    boolean readBoolean(SerialDescriptor descriptor, int index);

    byte readByte(SerialDescriptor source, int index);

    short readShort(SerialDescriptor source, int index);

    int readInt(SerialDescriptor descriptor, int index);

    long readLong(SerialDescriptor descriptor, int index);

    float readFloat(SerialDescriptor source, int index);

    double readDouble(SerialDescriptor source, int index);

    char readChar(SerialDescriptor source, int index);

    String readString(SerialDescriptor descriptor, int index);

    FieldDescriptor readStruct(SerialDescriptor source, int index);

    /**
     * Both object readers receive the element's serializer and an Object value along with the
     * index, and return the decoded object; one is the group form and the other the message form.
     */
    Object readGroupField(SerialDescriptor descriptor, int index, KSerializer serializer, Object value);

    Object readMessageField(SerialDescriptor descriptor, int index, KSerializer serializer, Object value);

    void startGroup(SerialDescriptor descriptor);

    SerializersModule getDescriptor();
}
