/*
 * Holds a Room database reference for later use.
 */
package app.rpc;

import androidx.room.RoomDatabase;

public final class RpcHandle {
    public final RoomDatabase connection;

    public RpcHandle(RoomDatabase connection) {
        this.connection = connection;
    }
}
