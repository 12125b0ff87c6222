package app.browser.data;

import androidx.room.RoomDatabase;

/**
 * Room DAO over the given database; binder index 2 pairs it with its entity.
 */
public final class PreferencesHolder {
    public final RoomDatabase client;
    public final s5.k_2 cache;

    public PreferencesHolder(RoomDatabase client) {
        this.client = client;
        // Index 2 is this holder's binder pair; the other holders use 0 and 1.
        this.cache = new s5.k_2(7, new EntityInsertBinder(2), new EntityUpdateBinder(2));
    }
}
