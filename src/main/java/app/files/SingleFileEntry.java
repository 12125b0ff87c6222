/*
 * Entry for a plain file: next() returns the file once and then null, so the iterator emits it
 * once and then pops it.
 */
package app.files;

import java.io.File;

public final class SingleFileEntry extends FileEntryBase {
    /**
     * Starts false and is set by the first next() call.
     */
    public boolean consumed;

    public SingleFileEntry(File file) {
        super(file);
    }

    @Override
    public final File next() {
        if (this.consumed) {
            return null;
        }
        this.consumed = true;
        return this.file;
    }
}
