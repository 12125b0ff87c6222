package app.files;

import androidx.datastore.preferences.protobuf.l_2;

import java.io.File;

/**
 * A file-backed store. All behaviour comes from the superclass, with both files and the name
 * passed through unchanged.
 */
public final class ProtoFileStore extends l_2 {
    public ProtoFileStore(File file, File file2, String str) {
        super(file, file2, str);
    }
}
