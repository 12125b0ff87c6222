package app.sync

import android.util.Log
import app.api.ApiFactory
import app.home.HomeRoute
import app.lambdas.SessionStore
import app.onboarding.OnboardingRoute
import app.prefs.OnboardingPreferences
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/**
 * The kind-6 branch of app/browser/CoroutineTask (which stays out of the build: see README).
 * Restores the browser store (tabs, bookmarks, searches), then emits the start route once: home
 * when the stored onboarding flag is set, onboarding otherwise. A failed restore is logged and
 * the route is still emitted.
 */
class StartRouteFlow(store: SessionStore, preferences: ApiFactory) : Flow<Any> by flow({
    try {
        store.runCoroutine()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("BrowserData", "Restore failed: " + e.javaClass.simpleName)
    }
    val enabled = (preferences.store as OnboardingPreferences).onboardingCompleted.first()
    // True selects the primary route, false the secondary one.
    emit(if (enabled) HomeRoute else OnboardingRoute.INSTANCE)
})
