/*
 * Interface for decoding one structure. It maps descriptors to element indices, supplies a typed
 * default for each primitive, and leads on to nested FieldDescriptor views or, through
 * createReader, to a ProtoReader, while ProtoReader.readStruct hands FieldDescriptor instances
 * back.
 */
package app.codec;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.KSerializer;

/**
 * Reads single values and creates readers for nested descriptors.
 */
public interface FieldDescriptor {

    int indexOf(SerialDescriptor descriptor);

    String getTypeName();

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

    FieldDescriptor getNestedDescriptor(SerialDescriptor descriptor);

    ProtoReader createReader(SerialDescriptor descriptor);
}
