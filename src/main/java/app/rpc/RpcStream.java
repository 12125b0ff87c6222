/*
 * Pairs a Room database with its own IconLibrary instance, created with argument 10 when the
 * stream is built.
 */
package app.rpc;

import app.browser.data.IconLibrary;
import androidx.room.RoomDatabase;

public final class RpcStream {
    public final RoomDatabase connection;
    public final IconLibrary pool;

    public RpcStream(RoomDatabase connection) {
        this.connection = connection;
        this.pool = new IconLibrary(10);
    }
}
