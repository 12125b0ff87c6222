/*
 * Pairs a Room database with its own IconLibrary instance, created with argument 8 when the
 * session is built.
 */
package app.rpc;

import app.browser.data.IconLibrary;
import androidx.room.RoomDatabase;

public final class RpcSession {
    public final RoomDatabase connection;
    public final IconLibrary pool;

    public RpcSession(RoomDatabase connection) {
        this.connection = connection;
        this.pool = new IconLibrary(8);
    }
}
