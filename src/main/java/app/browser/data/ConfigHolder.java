/*
 * Keeps the Room database together with an upsert adapter built from the insert and update binders
 * of variant 0; the adapter inserts first and updates when the key conflicts.
 */
package app.browser.data;

import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;

public final class ConfigHolder {
    public final RoomDatabase client;
    public final EntityUpsertAdapter<Object> cache;

    public ConfigHolder(RoomDatabase client) {
        this.client = client;
        this.cache = new EntityUpsertAdapter<>(new EntityInsertBinder(0), new EntityUpdateBinder(0));
    }
}
