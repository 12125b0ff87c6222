/*
 * Composes one TabCard at a fixed 160 by 200 dp with callbacks that record "open" or "close". The
 * test then taps its title and its close button and performs two upward swipes starting 140 dp
 * down the card. A 40 dp swipe must leave the record unchanged, while a 120 dp swipe adds one more
 * "close" once the test clock has been advanced. A second test checks the title shown for a tab
 * whose url and title are both empty.
 */
package browserui

import testing.composeHostRule
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import app.browser3.Tab
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tabs.TabCard

/** One card of the tabs sheet (job 6): tap opens, the close button closes, a swipe closes only past one card width. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TabCardTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test
    fun tapOpensCloseButtonClosesAndOnlyALongSwipeCloses() {
        val calls = ArrayList<String>()
        compose.setContent {
            TabCard(
                Tab("t1", "https://www.ozon.ru/product/1", "Чайник"),
                isSelected = true,
                previewBitmap = null,
                modifier = Modifier.size(160.dp, 200.dp),
                onClick = { calls += "open" },
                onClose = { calls += "close" },
            )
        }
        compose.onNodeWithText("Чайник").performClick()
        // The close button's content description is the tab title, so the same text reaches a
        // different node here than the text click above.
        compose.onNodeWithContentDescription("Чайник").performClick()
        assertEquals(listOf("open", "close"), calls)

        // 40dp of travel is under one card width (90dp): the card springs back, nothing closes.
        compose.onRoot().performTouchInput {
            // The start point is at the card's horizontal centre and 140 dp from its top, inside
            // the 200 dp height; each swipe lasts 300 ms.
            val start = Offset(centerX, 140.dp.toPx())
            swipe(start, start.copy(y = start.y - 40.dp.toPx()), 300)
        }
        compose.waitForIdle()
        assertEquals(listOf("open", "close"), calls)

        compose.onRoot().performTouchInput {
            val start = Offset(centerX, 140.dp.toPx())
            // 120 dp of upward travel is well past the threshold that the 40 dp swipe stayed
            // under.
            swipe(start, start.copy(y = start.y - 120.dp.toPx()), 300)
        }
        // Advancing the main clock by 500 ms lets the dismissal finish before onClose is expected
        // to have been called.
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
        assertEquals(listOf("open", "close", "close"), calls)
    }

    @Test
    fun blankTabIsTitledNewTab() {
        // With both url and title empty the card shows a fixed new-tab label instead of an empty
        // title.
        compose.setContent { TabCard(Tab("t2", "", ""), false, null, onClick = {}, onClose = {}) }
        compose.onNodeWithText("Новая вкладка").assertExists()
    }
}
