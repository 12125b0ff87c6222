/*
 * A queued suspend action for a TabStore: kind 0 runs a database write on the store's client with
 * tabUrl, and any other kind edits the preferences DataStore with tabUrl.
 */
package app.browser.data

import app.data.query.DatabaseQueryLambda
import androidx.datastore.preferences.core.edit
import androidx.room.util.performSuspending

class TabWriteAction(val tabStore: TabStore, val tabUrl: String, val kind: Int) : suspend () -> Unit {
    override suspend fun invoke() {
        when (kind) {
            0 -> performSuspending(tabStore.store.client, false, true, DatabaseQueryLambda(tabUrl, 6))
            else -> tabStore.preferences.edit(PreferenceEditSuspend(tabUrl, null, 0) as suspend (androidx.datastore.preferences.core.MutablePreferences) -> Unit)
        }
    }
}
