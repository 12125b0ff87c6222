package assistant

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import app.assistant.ui.AssistantScreenViewModel
import app.assistant.ui.ChatsScreen
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import assistant2.AssistantReset
import cashback.StandInCashback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.composeHostRule

/**
 * Chat history (job 33): ChatsScreen over the ViewModel ServiceFactory2 index 6 builds lists the
 * stored chats; a rename (trimmed, cut to 120 characters) and a delete change the chat store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatHistoryTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val parts = AssistantParts(StandInCashback("chats"))

    @After fun close() = parts.close()

    /** Opens the overflow menu (the row's one untitled button) of list row [row] and picks [item]. */
    private fun rowMenu(row: Int, item: String) {
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))[row].performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun storedChatsAreListedRenamedAndDeleted() {
        val store = parts.chats
        val trip = Chat(title = "Поездка", updatedAt = System.currentTimeMillis())
        val kettle = Chat(title = "Чайник", updatedAt = System.currentTimeMillis() - 60_000)
        store.updateAndSignal(trip)
        store.updateAndSignal(kettle)
        val run = parts.run
        val vm = AssistantScreenViewModel(DecorViewHelper().apply { target = store },
            AssistantReset(run, 2), AssistantReset(run, 4), AssistantReset(run, 5), AssistantReset(run, 1),
            parts.navigation, ScrollerPosition(parts.backend.sink))
        compose.setContent { ChatsScreen(vm) }
        // The list follows the chat store off the main thread.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Чайник").fetchSemanticsNodes().isNotEmpty() }

        rowMenu(0, "Переименовать")
        val long = "Б".repeat(130)
        compose.onNode(hasSetTextAction() and hasText("Поездка")).performTextReplacement("  $long  ")
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
        assertEquals("Б".repeat(120), store.chats.value.getValue(trip.id).title)
        compose.onNodeWithText("Б".repeat(120)).assertExists()

        rowMenu(1, "Удалить")
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
        assertEquals(setOf(trip.id), store.chats.value.keys)
        compose.onNodeWithText("Чайник").assertDoesNotExist()

        // The search field's hint, and the message for a search that finds nothing.
        compose.onNodeWithText("Поиск по диалогам", useUnmergedTree = true).assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("Самолёт")
        compose.onNodeWithText("Ничего не найдено").assertExists()
    }
}
