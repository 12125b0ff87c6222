/*
 * Holds a script check result: an optional etag, the check time and the app version.
 */
package app.scripts

import kotlinx.serialization.Serializable

@Serializable(with = ScriptCheckSerializer::class)
data class ScriptCheck(val etag: String? = null, val checkedAt: Long = 0L, val appVersion: String = "") {

    companion object
}
