/*
 * Exercises OnboardingViewModel with OnboardingPreferences on a DataStore file in a temp folder
 * made for each test instance. Analytics events are kept in full, and Navigator routes are
 * collected on Dispatchers.Default. The main looper is idled until the finish navigates. A second
 * OnboardingPreferences over the same store then checks that the completion flag persisted.
 */
package account

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.core.ScrollerPosition
import app.navigation.Navigator
import app.navigation.Route
import app.navigation.Start
import app.onboarding2.OnboardingUiState
import app.onboarding2.OnboardingViewModel
import app.onboarding2.PageViewed
import app.onboarding2.StepFinished
import app.prefs.OnboardingPreferences
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Onboarding (job 30): three pages, finishing stores the flag once so the next start skips it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OnboardingTest {
    private val dir: File = Files.createTempDirectory("onboarding").toFile()
    private val store = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
    private val events = CopyOnWriteArrayList<AnalyticsEvent>()
    private val routes = CopyOnWriteArrayList<Route>()
    /**
     * Collects navigator routes off the test thread and is cancelled in tearDown.
     */
    private val collector = CoroutineScope(Dispatchers.Default)

    @After
    fun tearDown() {
        collector.cancel()
        dir.deleteRecursively()
    }

    @Test
    fun finishingStoresTheFlagOnce() {
        val preferences = OnboardingPreferences(store)
        assertFalse(runBlocking { preferences.onboardingCompleted.first() })
        val navigator = Navigator()
        collector.launch { navigator.eventFlow.collect { routes += it } }
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) { events += event }
        }
        val viewModel = OnboardingViewModel(preferences, navigator, ScrollerPosition(sink))

        // Pages are logged going forward only, by name; a page out of range is ignored.
        listOf(0, 1, 1, 0, 2, 3).forEach { viewModel.onEvent(PageViewed(it)) }
        // Tracing the calls above: 0 logs cashback and 1 logs ai. The repeated 1 and the backward
        // 0 log nothing. 2 logs earn, and 3 lies past the last page.
        assertEquals(listOf("cashback", "ai", "earn"), events.map { it.parameters["step_name"] })

        // The second finish, with skipped true, is sent before the first has navigated, and the
        // checks below require that it adds neither an event nor a route.
        viewModel.onEvent(StepFinished(2, false))
        viewModel.onEvent(StepFinished(2, true))
        // Navigation resumes on the main looper, so the loop idles it until a route arrives or 10
        // 000 ms pass.
        val end = System.currentTimeMillis() + 10_000
        while (routes.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
        assertEquals(listOf<Route>(Start), routes)
        assertEquals(OnboardingUiState(true), viewModel.uiStateFlow.value)
        // One finish event, from the first tap.
        val finished = events.filter { it.name.name == "ONBOARDING_FINISHED" }
        assertEquals(listOf(false), finished.map { it.parameters["skipped"] })
        // A fresh read of the same store (the next start) sees onboarding as done.
        assertTrue(runBlocking { OnboardingPreferences(store).onboardingCompleted.first() })
    }
}
