package app.gating

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import app.data.Repository
import app.notifications.PushTokenRegistrar

/**
 * The notifications' side of the account: over (sessions, push registrar) it moves the push
 * registration to the new guest account once the old one is deleted; over the preference store it
 * is the account wipe's step that removes the card application.
 */
class NotificationGate(
    val first: Any?,
    val second: Any?,
) {
    constructor(store: Any?) : this(store, null)

    /** Over the preference store: the store the account wipe removes the card application from. */
    @Suppress("UNCHECKED_CAST")
    val dataStore: DataStore<Preferences>
        get() = first as DataStore<Preferences>

    /** The account was deleted: a new guest session is started and the push token sent for it. */
    suspend fun notifyAccountDeleted() {
        (first as Repository).currentUser()
        (second as PushTokenRegistrar).register()
    }
}
