/*
 * Wraps ApiClient calls, each first casting the session repository to SessionRepository and
 * calling currentUser, whose result is discarded. Account fetches can also recover from a 401 by
 * asking the session to rebuild itself.
 */
package session

import app.network.ApiClient
import app.network.ApiException
import app.session.Repository
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

public class AuthRepository(
    private val api: ApiClient,
    private val session: Repository,
) {
    public suspend fun sendRequest(path: String, body: JsonObject) {
        (session as SessionRepository).currentUser()
        api.sendRequest(path, "POST", body)
    }

    public suspend fun postData(path: String, params: JsonObject?): JsonElement? {
        (session as SessionRepository).currentUser()
        return api.sendRequest(path, "POST", params, 200)
    }

    public suspend fun fetchAccount(path: String): JsonElement? {
        (session as SessionRepository).currentUser()
        return try {
            api.sendRequest(path)
        } catch (e: ApiException) {
            // Only a 401 triggers recovery; any other status is rethrown unchanged.
            if (e.statusCode != 401) throw e
            val recreated = (session as SessionRepository).ensureSession(e.cookieExpiry)
            // There is a single retry: a failure on it propagates, and a false result rethrows the
            // original 401.
            if (recreated) api.sendRequest(path) else throw e
        }
    }
}
