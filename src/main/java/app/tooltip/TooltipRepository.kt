package app.tooltip

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

/** The tooltip flags kept in the app's preference store; [values] emits on every change. */
class TooltipRepository(val dataStore: DataStore<Preferences>) {
    val values: Flow<Preferences> get() = dataStore.data
}
