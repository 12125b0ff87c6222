package app.codec;

import settings.Config;

import app.metrics.Descriptor;

import descriptors.Source;

import app.model.KSerializer;

/**
 * Reader returned by {@link FieldDescriptor#createReader(Descriptor)}.
 */
public interface ProtoReader {

    /**
     * Returns how many fields the descriptor's structure holds.
     */
    int readFieldCount(Descriptor descriptor);

    boolean readBoolean(Descriptor descriptor, int index);

    /**
     * The byte, short, float, double and char reads take a Source, while the other reads take a
     * Descriptor.
     */
    byte readByte(Source source, int index);

    short readShort(Source source, int index);

    int readInt(Descriptor descriptor, int index);

    long readLong(Descriptor descriptor, int index);

    float readFloat(Source source, int index);

    double readDouble(Source source, int index);

    char readChar(Source source, int index);

    String readString(Descriptor descriptor, int index);

    /**
     * Returns a FieldDescriptor for the nested structure at `index`.
     */
    FieldDescriptor readStruct(Source source, int index);

    /**
     * `value` is passed alongside the serializer, and the read value is returned.
     */
    Object readGroupField(Descriptor descriptor, int index, KSerializer serializer, Object value);

    Object readMessageField(Descriptor descriptor, int index, KSerializer serializer, Object value);

    void startGroup(Descriptor descriptor);

    Config getDescriptor();
}
