package browser

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.navigation.GoBack
import app.navigation.Navigator
import app.navigation2.ProfileRoute
import app.prefs.OnboardingPreferences
import app.sync.AppContainer
import app.webcheck.DismissEvent
import app.webcheck.ResultReceived
import app.webcheck.WebViewCheckViewModel
import com.vffin.browsershell.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.misaria.android.app.BrowserApplication
import ru.misaria.android.app.MainActivity

/** Job 14: the WebView check screen, reached from the profile's catalog, its results and its close. */
@RunWith(RobolectricTestRunner::class)
class WebViewCheckTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<BrowserApplication>()

    private fun awaitText(id: Int) = compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(id)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theProfilesCatalogOpensTheCheckWhoseCloseGoesBack() {
        @Suppress("UNCHECKED_CAST")
        val store = (app.get() as AppContainer).logger.get() as DataStore<Preferences>
        runBlocking { store.edit { it[OnboardingPreferences.ONBOARDING_COMPLETED_KEY] = true } }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(5_000) { var route: Any? = null; scenario.onActivity { route = it.viewModel.uiState.value }; route != null }
            compose.runOnIdle { ((app.get() as AppContainer).userStore.get() as Navigator).navigate(ProfileRoute.INSTANCE) }
            awaitText(R.string.profile_catalog)
            compose.onNodeWithText(app.getString(R.string.profile_catalog)).performScrollTo().performClick()
            awaitText(R.string.components_title)
            compose.onNodeWithText(app.getString(R.string.webview_check_title)).performClick()
            awaitText(R.string.webview_check_close)
            compose.onNodeWithText(app.getString(R.string.webview_check_close)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.webview_check_close)).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText(app.getString(R.string.components_title)).assertExists()
        }
    }

    @Test
    fun keepsTheNewestTwelveResultsAndClosesThroughTheNavigator() = runBlocking {
        val navigator = Navigator()
        val vm = WebViewCheckViewModel(navigator)
        (1..13).forEach { vm.onEvent(ResultReceived("main: line $it · appassets.androidplatform.net")) }
        val results = vm.uiState.value.results
        assertEquals(12, results.size)
        assertEquals("main: line 2 · appassets.androidplatform.net", results.first())
        assertEquals("main: line 13 · appassets.androidplatform.net", results.last())
        vm.onEvent(DismissEvent)
        assertEquals(GoBack, navigator.eventFlow.first())
    }
}
