package app.api

import app.network.SessionStorage

/**
 * One-slot holder the view-model factory wraps a dependency in (ServiceFactory2 builds it around
 * the session storage, the onboarding preferences, a context holder or the preference store);
 * [target] is the wrapped object, read under the name each caller gives it.
 */
class ApiFactory(@JvmField val target: Any?) {
    val client: Any? get() = target
    val store: Any? get() = target
    val contextHolder: Any? get() = target

    /** Over the session storage: reads the installation id once, so later reads are cached. */
    fun warmUp() {
        (target as SessionStorage).installationId
    }
}
