/*
 * Writes byte, short, int and long values to JSON as unsigned decimal numbers, quoting each when
 * the constructor flag is true and otherwise printing a bare number through the inherited
 * composer.
 */
package app.serialization;

import kotlinx.serialization.json.internal.Composer;
import kotlinx.serialization.json.internal.InternalJsonWriter;

public final class UnsignedWriter extends Composer {
    /**
     * When true, every unsigned value is emitted as a quoted JSON string instead of a bare number.
     */
    public final boolean asHex;

    public UnsignedWriter(InternalJsonWriter output, boolean z) {
        super(output);
        this.asHex = z;
    }

    @Override
    public final void print(byte b) {
        if (this.asHex) {
            // Masking with 255 reads the byte as unsigned, so -1 is written as 255.
            printQuoted(String.valueOf(b & 255));
        } else {
            print(String.valueOf(b & 255));
        }
    }

    @Override
    public final void print(int i) {
        boolean z = this.asHex;
        String unsignedString = Integer.toUnsignedString(i);
        if (z) {
            printQuoted(unsignedString);
        } else {
            print(unsignedString);
        }
    }

    @Override
    public final void print(long j) {
        boolean z = this.asHex;
        String unsignedString = Long.toUnsignedString(j);
        if (z) {
            printQuoted(unsignedString);
        } else {
            print(unsignedString);
        }
    }

    @Override
    public final void print(short s) {
        if (this.asHex) {
            // Masking with 65535 reads the short as unsigned, so -1 becomes 65535.
            printQuoted(String.valueOf(s & 65535));
        } else {
            print(String.valueOf(s & 65535));
        }
    }
}
