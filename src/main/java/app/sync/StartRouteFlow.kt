package app.sync

import android.util.Log
import app.api.ApiFactory
import app.home.HomeRoute
import app.lambdas.SessionStore
import app.onboarding.OnboardingRoute
import app.prefs.OnboardingPreferences
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

/**
 * The kind-6 branch of app/browser/CoroutineTask (which stays out of the build: see README).
 * Restores the browser data (tabs, bookmarks, searches), then emits the start route: home once
 * onboarding is completed, onboarding otherwise.
 */
class StartRouteFlow(
    private val store: SessionStore,
    private val settings: ApiFactory,
) : suspend (FlowCollector<Any?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // A failed restore is only logged; the start route is emitted either way.
        try {
            store.runCoroutine()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("BrowserData", "Restore failed: " + e.javaClass.simpleName)
        }
        val flag = (settings.store as OnboardingPreferences).onboardingCompleted.first()
        // True selects the primary route, false the secondary one.
        collector.emit(if (flag) HomeRoute else OnboardingRoute.INSTANCE)
    }
}
