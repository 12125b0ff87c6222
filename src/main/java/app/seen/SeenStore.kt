package app.seen

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey

/** The ids already shown once, kept in the app preferences (SideEffectTask kind 8 adds to it). */
object SeenStore {
    @JvmField
    val SEEN_IDS_KEY: Preferences.Key<Set<String>> = stringSetPreferencesKey("seen_ids")
}
