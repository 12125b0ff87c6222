/*
 * Keeps at most one push registration, stored as a JSON string under a single DataStore key. It
 * converts between the domain StoredRegistration and the serializable StoredPushToken in both
 * directions. load yields null when the key is absent or the stored text cannot be decoded. save
 * with null deletes the key, so the next load also returns null.
 */
package app.notifications

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.notify.PushRegistration
import app.notify.StoredRegistration
import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Serialized form of the last stored push registration; [owner] is "<userId>:<anonymous|real>". */
@Serializable
internal data class StoredPushToken(
    val token: String,
    val deviceId: String,
    val notificationsAllowed: Boolean,
    val appVersion: String,
    val owner: String,
    val sentAtMillis: Long,
)

/** Persists the last sent push registration in DataStore; maps to/from [StoredRegistration]. */
class PushTokenStore(
    private val preferences: DataStore<Preferences>,
) {
    /**
     * Stored JSON that carries extra fields still decodes instead of failing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Reads only the current snapshot of the preferences and does not keep observing them.
     */
    suspend fun load(): StoredRegistration? {
        val text = preferences.data.first()[PUSH_TOKEN_LAST_SENT_KEY] ?: return null
        // A malformed or incompatible record becomes null instead of an exception, so callers
        // treat it as nothing stored.
        return runCatching {
            val value = json.decodeFromString<StoredPushToken>(text)
            StoredRegistration(
                registration = PushRegistration(
                    token = value.token,
                    deviceId = value.deviceId,
                    notificationsAllowed = value.notificationsAllowed,
                    appVersion = value.appVersion,
                    owner = value.owner,
                ),
                sentAtMillis = value.sentAtMillis,
            )
        }.getOrNull()
    }

    /**
     * The whole record is replaced inside one edit transaction, so no partial record is written.
     */
    suspend fun save(stored: StoredRegistration?) {
        preferences.edit { prefs ->
            // A null record (everything unregistered) removes the key.
            if (stored == null) {
                prefs.remove(PUSH_TOKEN_LAST_SENT_KEY)
                return@edit
            }
            // Every field of the registration is copied flat into StoredPushToken, together with
            // sentAtMillis, mirroring what load rebuilds.
            prefs[PUSH_TOKEN_LAST_SENT_KEY] = json.encodeToString(
                StoredPushToken(
                    token = stored.registration.token,
                    deviceId = stored.registration.deviceId,
                    notificationsAllowed = stored.registration.notificationsAllowed,
                    appVersion = stored.registration.appVersion,
                    owner = stored.registration.owner,
                    sentAtMillis = stored.sentAtMillis,
                ),
            )
        }
    }

    /**
     * Single key shared by load and save.
     */
    private companion object {
        val PUSH_TOKEN_LAST_SENT_KEY =
            stringPreferencesKey("push_token_last_sent")
    }
}
