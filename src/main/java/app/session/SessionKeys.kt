package app.session

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey

/**
 * The pending guest-to-account link in the session preferences (SideEffectTask kind 6 writes it):
 * the guest account id as the range start and the account it became as the range end. The same
 * keys session.SessionStore reads.
 */
object SessionKeys {
    @JvmField
    val RANGE_START: Preferences.Key<Int> = intPreferencesKey("session_pending_guest_source")

    @JvmField
    val RANGE_END: Preferences.Key<Int> = intPreferencesKey("session_pending_guest_target")
}
