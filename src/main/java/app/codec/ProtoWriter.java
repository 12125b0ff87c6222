package app.codec;

import app.metrics.Descriptor;

import descriptors.Source;

import app.model.KSerializer;

/**
 * Writes the element values of a structure.
 */
public interface ProtoWriter {

    /**
     * Opens the nested structure at `index` and returns a Struct for writing it.
     */
    Struct beginStruct(Source source, int index);

    void writeBoolean(Descriptor descriptor, int index, boolean value);

    /**
     * The byte, short, float, double and char writes take a Source, while the other writes take a
     * Descriptor.
     */
    void writeByte(Source source, int index, byte value);

    void writeShort(Source source, int index, short value);

    void writeLong(Descriptor descriptor, int index, long value);

    void writeFloat(Source source, int index, float value);

    void writeDouble(Source source, int index, double value);

    void writeChar(Source source, int index, char value);

    void writeString(Descriptor descriptor, int index, String value);

    void writeGroupField(Descriptor descriptor, int index, KSerializer serializer, Object value);

    void writeMessageField(Descriptor descriptor, int index, KSerializer serializer, Object value);

    /**
     * Reports whether the descriptor has a field set.
     */
    boolean hasFieldSet(Descriptor descriptor);

    void startGroup(Descriptor descriptor);

    /**
     * Takes the tag first, then the index and descriptor, unlike the other writes.
     */
    void writeTagged(int tag, int index, Descriptor descriptor);
}
