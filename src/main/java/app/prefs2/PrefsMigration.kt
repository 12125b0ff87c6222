package app.prefs2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.migrations.SharedPreferencesView as PrefsSource
import app.cashback3.CashbackPreferences

/**
 * Migrations that copy legacy SharedPreferences values into a preferences DataStore.
 */
class PrefsMigration {

    /**
     * Copies every legacy entry whose key is not yet present in [editor], keeping each
     * value's type. When the migration names keys, only those keys are read.
     * Set values are copied into a new set before they are stored.
     */
    suspend fun migrateAll(source: PrefsSource, editor: Preferences): Preferences {
        // Keys are compared by name only, so a legacy entry is skipped whenever the name exists in
        // the store, whatever its type.
        val declared = editor.asMap().keys.map { it.name }
        // getAll keeps only the migration's keys (all of them when it names none).
        val incoming = source.getAll()
            .mapValues { (_, v) -> if (v is Set<*>) v.toSet() else v }
        // Only entries that the DataStore does not hold yet.
        val mismatch = incoming.minus(declared.toSet())
        return editor.toMutablePreferences().apply {
            // Values of any other type, including null, match no branch and are dropped.
            for ((name, value) in mismatch) when (value) {
                is Boolean -> set(booleanPreferencesKey(name), value)
                is Int -> set(intPreferencesKey(name), value)
                is Float -> set(floatPreferencesKey(name), value)
                is Long -> set(longPreferencesKey(name), value)
                is String -> set(stringPreferencesKey(name), value)
                is Set<*> -> {
                    // SharedPreferences stores only string sets, so the elements are taken to be
                    // strings.
                    @Suppress("UNCHECKED_CAST")
                    set(stringSetPreferencesKey(name), value as Set<String>)
                }
            }
        }.toPreferences()
    }

    /**
     * Copies the legacy `real` flag into SessionStore's `session_was_real` key, defaulting to false.
     */
    suspend fun migrateRealFlag(
        source: PrefsSource,
        editor: Preferences,
    ): Preferences = editor.toMutablePreferences().apply {
        // The flag is always written, even when the legacy key is absent, so false replaces any
        // value already in the store.
        val wasReal = source.getBoolean("real", false)
        set(wasRealKey, wasReal)
    }.toPreferences()

    /** SessionStore's key (private there): the flag it reads back as getWasReal(). */
    private val wasRealKey = booleanPreferencesKey("session_was_real")

    /**
     * Copies the legacy `cardIssueEnabled` flag into [CashbackPreferences.cardIssueEnabled],
     * defaulting to false.
     */
    suspend fun migrateCardIssue(
        source: PrefsSource,
        editor: Preferences,
    ): Preferences = editor.toMutablePreferences().apply {
        // Always written, so a missing legacy key stores false over any existing value.
        val enabled = source.getBoolean("cardIssueEnabled", false)
        set(CashbackPreferences.cardIssueEnabled, enabled)
    }.toPreferences()

    /**
     * Copies the legacy `hidden-declined` string set into
     * [CashbackPreferences.hiddenDeclinedCards]; a missing or empty set is not written.
     */
    suspend fun migrateHiddenDeclined(
        source: PrefsSource,
        editor: Preferences,
    ): Preferences = editor.toMutablePreferences().apply {
        // Copied so the stored set is not the instance that SharedPreferences returned.
        val legacy = source.getStringSet("hidden-declined", null)
            ?.toMutableSet()
        // An empty or missing set writes nothing and leaves any existing value in place.
        legacy?.takeIf(Set<String>::isNotEmpty)?.let {
            set(CashbackPreferences.hiddenDeclinedCards, it)
        }
    }.toPreferences()
}
