package app.navigation

import app.notifications.PushTokenRegistrar
import app.sync.SessionStarter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import session.SessionRepository

/**
 * The navigation of the account screens: the app [navigator], and the session work that starts
 * over when the user signs out. [kind] tells the screens that share the class apart (0 sign-in,
 * 1 profile) and changes nothing here.
 */
class NavigatorCache(
    val navigator: Navigator,
    val sessions: SessionStarter,
    val kind: Int,
    val session: SessionRepository,
    val pushTokens: PushTokenRegistrar,
    val scope: CoroutineScope,
) {
    val router: Navigator get() = navigator

    /** Back to the start screen; once signed out, the session work starts again for a guest. */
    fun signOut() {
        // In the app scope, so leaving the screen does not stop it; the token goes first, while the
        // session still owns it, and its failure does not stop the sign-out.
        scope.launch {
            try {
                pushTokens.unregister()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // failures before sign-out are ignored
            }
            // The session's refresh reads the account only after the signed-out one is dropped
            // (which happens even when the server's sign-out fails).
            try {
                session.signOut()
            } finally {
                sessions.startSession()
            }
        }
        navigator.popToStart()
    }
}

/** The profile screen's name for the same navigation. */
typealias DeletionController = NavigatorCache
