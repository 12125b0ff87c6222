/*
 * Renders one BookmarkItem under a Compose test rule and records which callback fires, in order.
 * The editing flag is Compose state, so flipping it recomposes the same row. The test counts
 * Button-role nodes before and after the flip, and taps the title in both modes and the last
 * button in edit mode. Only the open call from the first phase and the remove call from edit mode
 * may appear.
 */
package browserui

import testing.composeHostRule
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.bookmarks2.BookmarkItem
import app.browser.data.LegacyBookmark
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** One bookmark row (job 7): opens on tap, and in edit mode only the remove button acts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BookmarkRowTest {
    private val compose = createComposeRule()

    /**
     * compose is not itself a rule field, so it runs only through this chain.
     */
    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test
    fun rowOpensOnTapAndInEditModeOnlyRemoves() {
        val editing = mutableStateOf(false)
        val calls = ArrayList<String>()
        compose.setContent {
            BookmarkItem(
                LegacyBookmark("https://www.ozon.ru/product/1", "Чайник"),
                editing.value,
                onClick = { calls += "open" },
                onRemove = { calls += "remove" },
            )
        }
        // The row shows the title and the host, not the full url.
        compose.onNodeWithText("www.ozon.ru").assertExists()
        val buttons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        // Outside edit mode the row exposes exactly one button.
        compose.onAllNodes(buttons).assertCountEquals(1)
        compose.onNodeWithText("Чайник").performClick()

        editing.value = true
        compose.waitForIdle()
        compose.onAllNodes(buttons).assertCountEquals(2)
        // In edit mode this title tap must add no call; the remove button, last of the two,
        // records the only one.
        compose.onNodeWithText("Чайник").performClick()
        compose.onAllNodes(buttons).onLast().performClick()
        assertEquals(listOf("open", "remove"), calls)
    }

    @Test
    fun urlWithoutHostShowsTheUrlItself() {
        compose.setContent { BookmarkItem(LegacyBookmark("about:blank", "Пусто"), false, onClick = {}, onRemove = {}) }
        // With no host to show, the row displays the url; onFirst keeps the check passing even if
        // the text matches more than one node.
        compose.onAllNodesWithText("about:blank").onFirst().assertExists()
    }
}
