package app.assistant2;

import java.io.File;

import app.dispatch3.c1_2;

public final class FileStore {
    /**
     * Shared config built once when the class is loaded and reused by every FileStore.
     */
    public static final rc.t_2 defaultConfig = jd.b_2.d(new c1_2(6));
    public final File file;

    public FileStore(File file) {
        this.file = file;
    }
}
