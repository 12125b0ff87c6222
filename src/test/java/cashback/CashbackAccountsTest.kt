package cashback

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.browser.data.TabStore
import app.cashback.routes.CashbackRoute
import app.navigation.Navigator
import app.prefs.OnboardingPreferences
import app.sync.AppContainer
import com.vffin.browsershell.BuildConfig
import com.vffin.browsershell.R
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import ru.misaria.android.app.BrowserApplication
import ru.misaria.android.app.MainActivity
import stubs.server.StandInServer

/** Job 20: the hub's accounts banner opens the marketplace accounts, which list the stand-in's marketplaces; a tapped one opens in the browser. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CashbackAccountsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Created after the stand-in listens, so the app's start reaches it. */
    private val app by lazy { ApplicationProvider.getApplicationContext<BrowserApplication>() }

    private fun shows(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theHubsBannerOpensTheAccountsWhoseMarketplaceOpensInTheBrowser() {
        val server = StandInServer(URI(BuildConfig.API_BASE_URL).port).start()
        // Past onboarding: the start screen is home, where an opened link goes.
        @Suppress("UNCHECKED_CAST")
        val prefs = (app.get() as AppContainer).logger.get() as DataStore<Preferences>
        runBlocking { prefs.edit { it[OnboardingPreferences.ONBOARDING_COMPLETED_KEY] = true } }
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForIdle()
                compose.runOnIdle { ((app.get() as AppContainer).userStore.get() as Navigator).navigate(CashbackRoute.INSTANCE) }
                shows(app.getString(R.string.cashback_accounts_banner_title))
                // The hub's sections are still loading and push the banner down, so a tap by position can miss it:
                // it is tapped through its click action, as an accessibility service taps.
                compose.onNodeWithText(app.getString(R.string.cashback_accounts_banner_title)).performScrollTo()
                    .performSemanticsAction(SemanticsActions.OnClick)
                shows("Wildberries")
                compose.onNodeWithText(app.getString(R.string.cashback_accounts_title)).assertExists()
                compose.onNodeWithText("Ozon").performClick()
                val tabs = (app.get() as AppContainer).tabs.get() as TabStore
                compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); tabs.tabsState.value.getActiveTab()?.url?.startsWith("https://ozon.ru") == true }
            }
        } finally {
            server.stop()
        }
    }
}
