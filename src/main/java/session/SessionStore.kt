/*
 * Persists session flags in a preferences DataStore under three keys: whether the session was
 * real, a pending guest id, and the user id that guest was linked to. Reads take the first emitted
 * snapshot. Each setter writes through a single edit, so keys that change together are updated
 * together.
 */
package session

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.first

/** Session flags persisted in DataStore preferences. */
public class SessionStore(
    private val preferences: DataStore<Preferences>,
) {
    private companion object {
        val wasRealKey = booleanPreferencesKey("session_was_real")
        val pendingGuestSourceKey = intPreferencesKey("session_pending_guest_source")
        val pendingGuestTargetKey = intPreferencesKey("session_pending_guest_target")
    }

    public suspend fun getPendingGuest(): Pair<Int, Int?>? {
        val p = preferences.data.first()
        // With no guest id stored, this returns null, even if a linked id is present.
        val source = p[pendingGuestSourceKey] ?: return null
        return source to p[pendingGuestTargetKey]
    }

    public suspend fun setWasReal(value: Boolean) {
        preferences.edit { it[wasRealKey] = value }
    }

    public suspend fun getWasReal(): Boolean {
        val value = preferences.data.first()[wasRealKey]
        // Defaults to false when the flag was never written.
        return value ?: false
    }

    /**
     * Stores the guest account id kept for a later sign-in; null forgets the guest and its link.
     */
    public suspend fun setGuestUserId(id: Int?) {
        // The link is cleared first, so a new guest starts unlinked: setGuestUserId(5) reads back
        // as (5, null), and null clears both keys.
        preferences.edit {
            it.remove(pendingGuestTargetKey)
            if (id == null) it.remove(pendingGuestSourceKey) else it[pendingGuestSourceKey] = id
        }
    }

    /** Records that guest [guestId] became the signed-in account [userId]. */
    public suspend fun linkGuestToUser(guestId: Int, userId: Int) {
        // Overwrites both keys, so getPendingGuest then returns (guestId, userId).
        preferences.edit {
            it[pendingGuestSourceKey] = guestId
            it[pendingGuestTargetKey] = userId
        }
    }
}
