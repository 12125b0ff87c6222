package app.sync

import android.content.SharedPreferences
import app.api.ApiFactory
import app.shell.support.TaggedHolder
import assistant2.AssistantFetcher

// The members MainActivityCallback and AppSync call on holders that build with the start.

/** The "notification-permission" preferences of the wrapped holder (TaggedHolder kind 9). */
val ApiFactory.preferences: Lazy<SharedPreferences>
    get() = lazyOf((target as TaggedHolder).secondary as SharedPreferences)

/** Resends a chat run that was interrupted, unless another run is active. */
fun AssistantFetcher.retrySubmitIfPending() {
    val assistant = repository
    if (assistant.pendingRetry != null && assistant.runId == null) {
        assistant.retryInterrupted()
    }
}
