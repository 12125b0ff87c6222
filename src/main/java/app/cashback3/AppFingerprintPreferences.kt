/*
 * Keeps one string fingerprint in a Preferences DataStore under a single key: getFingerprint reads
 * one snapshot of the data, and saveFingerprint overwrites the stored value.
 */
package app.cashback3

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

// Stores the installed-apps fingerprint that was last accepted.
class AppFingerprintPreferences(val preferences: DataStore<Preferences>) {
    /**
     * Returns null until saveFingerprint has stored a value.
     */
    suspend fun getFingerprint(): String? = preferences.data.first()[installedAppsFingerprint]

    suspend fun saveFingerprint(fingerprint: String) {
        preferences.edit { it[installedAppsFingerprint] = fingerprint }
    }

    companion object {
        val installedAppsFingerprint =
            stringPreferencesKey("installed_apps_accepted_fingerprint")
    }
}
