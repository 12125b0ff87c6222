/*
 * Pairs a Room database with an upsert adapter that combines an insert binder and an update
 * binder, each created with the argument 4; both are built once in the constructor.
 */
package app.assistant2;

import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;

public final class ServiceHolder {
    public final RoomDatabase client;
    public final EntityUpsertAdapter<Object> pipeline;

    public ServiceHolder(RoomDatabase client) {
        this.client = client;
        this.pipeline = new EntityUpsertAdapter<>(
            new app.browser.data.EntityInsertBinder(4),
            new app.browser.data.EntityUpdateBinder(4)
        );
    }
}
