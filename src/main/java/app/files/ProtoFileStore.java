/*
 * A kotlin.io FileSystemException subtype that passes the file, the other file and the reason
 * straight through.
 */
package app.files;

import kotlin.io.FileSystemException;

import java.io.File;

public final class ProtoFileStore extends FileSystemException {
    public ProtoFileStore(File file, File file2, String str) {
        super(file, file2, str);
    }
}
