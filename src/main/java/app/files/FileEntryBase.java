/*
 * Base node of a tree walk: it holds one file, and next() yields that node's files one at a time,
 * returning null once exhausted.
 */
package app.files;

import java.io.File;

public abstract class FileEntryBase {
    public final File file;

    public FileEntryBase(File file) {
        this.file = file;
    }

    public abstract File next();
}
