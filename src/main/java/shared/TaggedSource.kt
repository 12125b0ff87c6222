package shared

import app.api.ApiFactory
import app.data.Repository

/**
 * The user id the support mail names (TaggedHolder kind 4 reads it as its primary): the signed-in
 * account's id, or null while the session has none. [device] is the same session-storage holder
 * the mail reads the device id from.
 */
class TaggedSource(private val sessions: Repository, private val device: ApiFactory) {
    fun readId(): String? = sessions.user.value?.id?.toString()
}
