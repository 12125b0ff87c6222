package app.browser.data;

import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;

/**
 * Room DAO over the given database; binder index 1 pairs it with its entity.
 */
public final class SessionHolder {
    public final RoomDatabase client;
    public final EntityUpsertAdapter<Object> cache;

    public SessionHolder(RoomDatabase client) {
        this.client = client;
        // Index 1 is this holder's binder pair.
        this.cache = new EntityUpsertAdapter<>(new EntityInsertBinder(1), new EntityUpdateBinder(1));
    }
}
