/*
 * Builds a new holder around the database on every invoke, and the index fixed at construction
 * picks the holder type.
 */
package app.browser.data;

import kotlin.jvm.functions.Function0;
import ru.misaria.android.browser.data.BrowserDatabase_Impl;

// Creates the DAO selected by index for the given database.
public final class DaoProvider implements Function0 {
    public final int index;
    public final BrowserDatabase_Impl database;

    public DaoProvider(BrowserDatabase_Impl database, int index) {
        this.index = index;
        this.database = database;
    }

    @Override
    public final Object invoke() {
        // Index 0 gives PreferencesHolder (binder variant 2) and 1 gives ConfigHolder (variant 0);
        // any other index, such as 2 or -1, gives SessionHolder.
        switch (this.index) {
            case 0:
                return new PreferencesHolder(this.database);
            case 1:
                return new ConfigHolder(this.database);
            default:
                return new SessionHolder(this.database);
        }
    }
}
