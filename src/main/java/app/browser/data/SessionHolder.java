package app.browser.data;

import androidx.room.RoomDatabase;

/**
 * Room DAO over the given database; binder index 1 pairs it with its entity.
 */
public final class SessionHolder {
    public final RoomDatabase client;
    public final s5.k_2 cache;

    public SessionHolder(RoomDatabase client) {
        this.client = client;
        // Index 1 is this holder's binder pair.
        this.cache = new s5.k_2(7, new EntityInsertBinder(1), new EntityUpdateBinder(1));
    }
}
