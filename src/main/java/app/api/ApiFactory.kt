// Draft: replaces src/main/java/app/api/ApiFactory.kt once TaggedHolder builds (adds preferences for MainActivityCallback case 0).
package app.api

import android.content.SharedPreferences
import app.network.SessionStorage
import app.shell.support.TaggedHolder

/**
 * One-slot holder the view-model factory wraps a dependency in (ServiceFactory2 builds it around
 * the session storage, the onboarding preferences, a context holder or the preference store);
 * [target] is the wrapped object, read under the name each caller gives it.
 */
class ApiFactory(@JvmField val target: Any?) {
    val client: Any? get() = target
    val store: Any? get() = target
    val contextHolder: Any? get() = target

    /** Over a kind-9 holder (MainActivityInjector): its "notification-permission" preferences. */
    val preferences: Lazy<SharedPreferences> get() = lazyOf((target as TaggedHolder).secondary as SharedPreferences)

    /** Over the session storage: reads the installation id once, so later reads are cached. */
    fun warmUp() {
        (target as SessionStorage).installationId
    }
}
