/*
 * Builds the start-route view model over a fresh preferences DataStore and reads the route it
 * settles on. When no onboarding flag is stored, or the flag is false, the route is
 * OnboardingRoute; when it is true, the route is HomeRoute. startRoute seeds the flag and then
 * pumps the Robolectric main looper until uiState is non-null or five seconds pass.
 */
package start

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import app.api.ApiFactory
import app.home.HomeRoute
import app.lambdas.SessionStore
import app.onboarding.OnboardingRoute
import app.prefs.OnboardingPreferences
import app.sync.ScopedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The start route (job 2, ServiceFactory2 index 12): onboarding until its flag is stored, home after. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartRouteTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun startRoute(onboarded: Boolean?): Any? {
        val store = PreferenceDataStoreFactory.create(scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)) {
            // Each case gets its own file name (startnull, startfalse, starttrue), which keeps the
            // three stores apart; the file is deleted so that only DataStore creates it.
            tmp.newFile("start$onboarded.preferences_pb").also { it.delete() }
        }
        // With null the key stays absent, and the test expects that to give the same route as
        // false.
        if (onboarded != null) {
            runBlocking { store.edit { it[OnboardingPreferences.ONBOARDING_COMPLETED_KEY] = onboarded } }
        }
        // A browser store that cannot restore: the failure is logged and the route still comes.
        val browser = SessionStore(null, null, null, 27)
        val viewModel = ScopedViewModel(ApiFactory(OnboardingPreferences(store)), browser, browser)
        val deadline = System.currentTimeMillis() + 5_000
        // uiState is filled asynchronously, so the loop idles the main looper and sleeps between
        // checks. On timeout it returns null and the assertion fails.
        while (viewModel.uiState.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return viewModel.uiState.value
    }

    @Test
    fun storedFlagSelectsHomeOtherwiseOnboarding() {
        assertEquals(OnboardingRoute.INSTANCE, startRoute(null))
        assertEquals(OnboardingRoute.INSTANCE, startRoute(false))
        assertEquals(HomeRoute, startRoute(true))
    }
}
