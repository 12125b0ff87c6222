package app.navigation

import app.sync.SessionStarter

/**
 * The navigation of the account screens: the app [navigator], and the session work that starts
 * over when the user signs out. [kind] tells the screens that share the class apart (0 sign-in,
 * 1 profile) and changes nothing here.
 */
class NavigatorCache(
    val navigator: Navigator,
    val sessions: SessionStarter,
    val kind: Int,
) {
    val router: Navigator get() = navigator

    /** Back to the start screen; the session work starts again for the signed-out (guest) user. */
    fun signOut() {
        navigator.popToStart()
        sessions.startSession()
    }
}

/** The profile screen's name for the same navigation. */
typealias DeletionController = NavigatorCache
