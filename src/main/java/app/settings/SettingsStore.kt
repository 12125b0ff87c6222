package app.settings

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * A single stored text setting, kept under [VALUE_KEY] in the preferences.
 */
class SettingsStore {
    companion object {
        val VALUE_KEY = stringPreferencesKey("value")

        /** Puts [value] in the edited preferences under [VALUE_KEY]. */
        fun applyValue(editor: MutablePreferences, value: String) {
            editor[VALUE_KEY] = value
        }
    }
}
