/*
 * Keeps the Room database together with an upsert adapter built from the insert and update binders
 * of variant 2; the adapter inserts and falls back to an update on a conflict.
 */
package app.browser.data;

import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;

public final class PreferencesHolder {
    public final RoomDatabase client;
    public final EntityUpsertAdapter<Object> cache;

    public PreferencesHolder(RoomDatabase client) {
        this.client = client;
        this.cache = new EntityUpsertAdapter<>(new EntityInsertBinder(2), new EntityUpdateBinder(2));
    }
}
