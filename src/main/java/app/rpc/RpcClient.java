/*
 * Runs database work on a Room database through DBUtil.performBlocking, which blocks the calling
 * thread until the lambda finishes.
 */
package app.rpc;

import app.browser.data.EntityInsertBinder;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import app.data.query.DatabaseQueryLambda;
import app.dispatch.RpcDispatchLambda;
import androidx.work.impl.model.Preference;

public final class RpcClient {
    public final RoomDatabase connection;
    public final EntityInsertBinder pool;

    public RpcClient(RoomDatabase connection) {
        this.connection = connection;
        this.pool = new EntityInsertBinder(6);
    }

    public final Long queryLong(String sql) {
        // The flags request a read-only connection without a transaction; the cast expects the
        // lambda to yield a Long or null.
        return (Long) DBUtil.performBlocking(this.connection, true, false, new DatabaseQueryLambda(sql, 26));
    }

    public final void dispatch(Preference callback) {
        // The flags request a writable connection inside a transaction, so the callback's writes
        // commit or roll back together.
        DBUtil.performBlocking(this.connection, false, true, new RpcDispatchLambda(19, this, callback));
    }
}
