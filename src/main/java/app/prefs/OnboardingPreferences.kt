/*
 * Exposes whether onboarding is completed as a flow over a preferences DataStore; a missing key
 * reads as false, and repeated equal values are dropped.
 */
package app.prefs

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class OnboardingPreferences(val preferences: DataStore<Preferences>) {
    val onboardingCompleted = preferences.data.map { it[ONBOARDING_COMPLETED_KEY] ?: false }.distinctUntilChanged()

    companion object {
        @JvmField
        val ONBOARDING_COMPLETED_KEY = booleanPreferencesKey("onboarding_completed")
    }
}
