package app.codec;

import app.metrics.Descriptor;

import app.model.KSerializer;

/**
 * Reads single values and creates readers for nested descriptors.
 */
public interface FieldDescriptor {

    /**
     * Maps a descriptor to an element index.
     */
    int indexOf(Descriptor descriptor);

    String getTypeName();

    /**
     * The getDefault methods below return per-type defaults, including an Object default built
     * through a serializer.
     */
    boolean hasDefault();

    int getDefaultInt();

    long getDefaultLong();

    float getDefaultFloat();

    double getDefaultDouble();

    boolean getDefaultBoolean();

    byte getDefaultByte();

    short getDefaultShort();

    char getDefaultChar();

    Object getDefault(KSerializer serializer);

    FieldDescriptor getNestedDescriptor(Descriptor descriptor);

    ProtoReader createReader(Descriptor descriptor);
}
