package app.browser.data

import app.data.query.DatabaseQueryLambda
import runtime.CoroutineRunner

class TabWriteAction(val tabStore: TabStore, val tabUrl: String, val kind: Int) : suspend () -> Unit {
    override suspend fun invoke() {
        when (kind) {
            // Kind 0 runs a database write for the url; any other kind edits preferences with it.
            0 -> CoroutineRunner.runQuery(tabStore.store.client, false, true, DatabaseQueryLambda(tabUrl, 6))
            else -> CoroutineRunner.updatePreferences(tabStore.preferences, PreferenceEditSuspend(tabUrl, null, 0))
        }
    }
}
