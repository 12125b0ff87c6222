package app.prefs2

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import app.library.MultiRoleHolder
import kotlinx.coroutines.CoroutineScope

/** Holds the name and migrations of one preferences DataStore, plus its lazily set instance. */
class StoreHolder(
    /** The DataStore file name. */
    val name: String,
    holder: MultiRoleHolder?,
    /** Builds the migrations to run when the store is created. */
    val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    scope: CoroutineScope?,
) {
    /** Guards the creation of [store]. */
    val lock = Any()

    /**
     * Volatile so that a store written by one thread is seen by other threads that read it without
     * taking [lock].
     */
    @Volatile
    var store: DataStore<Preferences>? = null
}
