package assistant

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.assistant.route.AssistantChatsRoute
import app.assistant2.ChatViewModel
import app.assistant.route.AssistantRoute
import app.assistant.route.AssistantRouteSerializer
import app.browser.data.TabStore
import app.prefs.OnboardingPreferences
import app.sync.AppContainer
import app.webview.TabManager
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
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import ru.misaria.android.app.BrowserApplication
import ru.misaria.android.app.MainActivity
import stubs.server.StandInServer

/** The app is created when a test first asks for it, after its stand-in listens. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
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

    /**
     * From MainActivity: the chat's new-chat button keeps the saved chat (jobs 31, 33: the history
     * lists both), and a chat asked from a page comes back when the assistant is opened again from
     * that tab after another tab's chat (job 37). The other page's empty chat shows its banner and
     * the page's suggested questions.
     */
    @Test
    fun chatsAreKeptWithTheirTabsAndANewChatKeepsTheSavedOnes() {
        val server = StandInServer(URI(BuildConfig.API_BASE_URL).port).start()
        val app = ApplicationProvider.getApplicationContext<BrowserApplication>()
        val container = app.get() as AppContainer
        @Suppress("UNCHECKED_CAST")
        runBlocking { (container.logger.get() as DataStore<Preferences>).edit { it[OnboardingPreferences.ONBOARDING_COMPLETED_KEY] = true } }
        fun see(text: String, part: Boolean = false) = compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(text, substring = part).fetchSemanticsNodes().isNotEmpty()
        }
        /** Waits for the chat's message [text], then scrolls the chat to it, as a user would: the list composes only the rows in view. */
        fun said(text: String) {
            val chat = container.scrollState.get() as ChatViewModel
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); chat.state.value.chat.messages.any { it.text == text } }
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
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
        fun tabs(scenario: ActivityScenario<MainActivity>) {
            repeat(2) { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("tabs").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("tabs").performClick()
            see(app.getString(R.string.tabs_title))
        }
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                openAssistant("example.com")
                type("ой")
                said("ой")
                compose.onNodeWithContentDescription(app.getString(R.string.assistant_new_chat)).performClick()
                type("ну")
                said("ну")
                compose.onNodeWithContentDescription(app.getString(R.string.assistant_history)).performClick()
                see("ну")
                see("ой")

                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                tabs(scenario)
                // The sheet's new-tab button, then the other page's assistant.
                compose.onAllNodes(hasClickAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.Role) and
                    SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)).onLast().performClick()
                openAssistant("example.org")
                val tabs = (container.tabs.get() as TabStore).tabsState.value
                assertEquals("https://example.org", tabs.getActiveTab()!!.url)
                val page = shadowOf((container.pages.get() as TabManager).getWebView(tabs.activeTabId))
                compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); page.lastEvaluatedJavascript.orEmpty().contains("og:title") }
                page.lastEvaluatedJavascriptCallback.onReceiveValue("""{"ogTitle":"Пример"}""")
                see("Пример")
                compose.onNode(hasSetTextAction()).performClick()
                see("«example.org»", true)
                type("да")
                said("да")

                tabs(scenario)
                // The first tab's card: its chat is the one asked last on it.
                compose.onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
                    SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
                    SemanticsMatcher.keyNotDefined(SemanticsProperties.Role))[0].performClick()
                see(app.getString(R.string.browser_assistant))
                compose.onNodeWithText(app.getString(R.string.browser_assistant)).performClick()
                said("ну")
                compose.onNodeWithText("да").assertDoesNotExist()
            }
        } finally {
            server.stop()
        }
    }
}
