/*
 * Writes byte, short, int and long values as unsigned decimal text through the JsonComposer base.
 * When asHex is true each number is written quoted; otherwise it is written bare.
 */
package app.serialization;

import composer.JsonComposer;

import output.JsonOutput;

public final class UnsignedWriter extends JsonComposer {
    public final boolean asHex;

    public UnsignedWriter(JsonOutput output, boolean z) {
        super(output);
        this.asHex = z;
    }

    @Override
    public final void writeByte(byte b) {
        // Masking with 255 reads the byte as unsigned, so (byte) -1 is written as 255.
        if (this.asHex) {
            writeQuoted(String.valueOf(b & 255));
        } else {
            write(String.valueOf(b & 255));
        }
    }

    @Override
    public final void writeInt(int i) {
        boolean z = this.asHex;
        // Integer.toUnsignedString treats the bits as unsigned, so -1 becomes 4294967295.
        String unsignedString = Integer.toUnsignedString(i);
        if (z) {
            writeQuoted(unsignedString);
        } else {
            write(unsignedString);
        }
    }

    @Override
    public final void writeLong(long j) {
        boolean z = this.asHex;
        // Long.toUnsignedString treats the bits as unsigned, so -1L becomes 18446744073709551615.
        String unsignedString = Long.toUnsignedString(j);
        if (z) {
            writeQuoted(unsignedString);
        } else {
            write(unsignedString);
        }
    }

    @Override
    public final void writeShort(short s) {
        // Masking with 65535 reads the short as unsigned, so (short) -1 is written as 65535.
        if (this.asHex) {
            writeQuoted(String.valueOf(s & 65535));
        } else {
            write(String.valueOf(s & 65535));
        }
    }
}
