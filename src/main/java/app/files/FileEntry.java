/*
 * Abstract FileEntryBase subtype that only passes its file on to the base constructor.
 */
package app.files;

import java.io.File;

public abstract class FileEntry extends FileEntryBase {
    public FileEntry(File file) {
        super(file);
    }
}
