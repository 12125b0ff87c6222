package assistant

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.assistant.route.AssistantChatsRoute
import app.assistant.route.AssistantRoute
import app.assistant.route.AssistantRouteSerializer
import app.prefs.OnboardingPreferences
import app.sync.AppContainer
import com.vffin.browsershell.BuildConfig
import com.vffin.browsershell.R
import java.net.URI
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.misaria.android.app.BrowserApplication
import ru.misaria.android.app.MainActivity
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class AssistantRoutesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun assistantRouteRoundTripsAndNeedsFromPage() {
        val route = AssistantRoute(true, true)
        val json = Json.encodeToString(AssistantRouteSerializer, route)
        assertEquals(route, Json.decodeFromString(AssistantRouteSerializer, json))
        // fromResume is optional and defaults to false
        assertEquals(AssistantRoute(false, false), Json.decodeFromString(AssistantRouteSerializer, """{"fromPage":false}"""))
        try {
            Json.decodeFromString(AssistantRouteSerializer, """{"fromResume":true}""")
            throw AssertionError("decoded without fromPage")
        } catch (expected: MissingFieldException) {
        }
    }

    @Test
    fun chatsRouteIsAnObjectRoute() {
        @Suppress("UNCHECKED_CAST")
        val serializer = AssistantChatsRoute.INSTANCE.serializer() as KSerializer<AssistantChatsRoute>
        assertSame(AssistantChatsRoute.INSTANCE, Json.decodeFromString(serializer, Json.encodeToString(serializer, AssistantChatsRoute.INSTANCE)))
    }

    /** From MainActivity: the chat's new-chat button keeps the saved chat (jobs 31, 33: the history lists both). */
    @Test
    fun aNewChatKeepsTheSavedOnes() {
        val server = StandInServer(URI(BuildConfig.API_BASE_URL).port).start()
        val app = ApplicationProvider.getApplicationContext<BrowserApplication>()
        val container = app.get() as AppContainer
        @Suppress("UNCHECKED_CAST")
        runBlocking { (container.logger.get() as DataStore<Preferences>).edit { it[OnboardingPreferences.ONBOARDING_COMPLETED_KEY] = true } }
        fun see(text: String) = compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        }
        fun type(text: String) = compose.onNode(hasSetTextAction()).run { performTextInput(text); performImeAction() }
        /** Opens [address] from home and its page's assistant. */
        fun openAssistant(address: String) {
            compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            type(address)
            see(app.getString(R.string.browser_assistant))
            compose.onNodeWithText(app.getString(R.string.browser_assistant)).performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(app.getString(R.string.assistant_history)).fetchSemanticsNodes().isNotEmpty() }
        }
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                openAssistant("example.com")
                type("ой")
                see("ой")
                compose.onNodeWithContentDescription(app.getString(R.string.assistant_new_chat)).performClick()
                type("ну")
                see("ну")
                compose.onNodeWithContentDescription(app.getString(R.string.assistant_history)).performClick()
                see("ну")
                see("ой")
            }
        } finally {
            server.stop()
        }
    }
}
