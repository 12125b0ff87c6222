/*
 * Allows one retry: true only for an ApiException 401 on attempt 0, and ensureSession is called
 * only then, deciding the result.
 */
package app.assistant2

import app.network.ApiException
import session.SessionRepository

class AuthRetryHandler(
    private val server: ChatViewModel,
) {
    suspend operator fun invoke(error: Throwable, attempt: Long): Boolean {
        if (error !is ApiException) return false
        return error.statusCode == 401 && attempt == 0L &&
            server.sessions.ensureSession(error.cookieExpiry)
    }
}
