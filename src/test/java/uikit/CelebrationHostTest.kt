/*
 * Drives CelebrationHost with a test clock that moves only when the test advances it. One test
 * shows that a celebrate call puts its message on screen and that the celebration node is gone 3.1
 * seconds after the call. The other shows that a bus cleared before the host is composed shows
 * nothing.
 */
package uikit

import testing.composeHostRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import app.celebration.CelebrationHost
import app.celebration.EventBus
import app.celebration.RefreshMode
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CelebrationHostTest {
    private val compose = createComposeRule()
    val rule get() = compose

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test fun celebrateShowsToastThenHostClearsAfterBurst() {
        val bus = EventBus()
        // With auto-advance off, time moves only through advanceTimeBy. This lets the toast be
        // checked at 100 ms, before the burst ends.
        rule.mainClock.autoAdvance = false
        rule.setContent { CelebrationHost(bus) }
        rule.onNodeWithTag("celebration").assertDoesNotExist()
        bus.celebrate(RefreshMode.FULL, "Ozon подключён")
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("Ozon подключён").assertIsDisplayed()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithTag("celebration").assertDoesNotExist()
    }

    @Test fun clearedBusDoesNotReplayToNewHost() {
        val bus = EventBus()
        bus.celebrate(RefreshMode.LIGHT, "old")
        bus.clear()
        rule.setContent { CelebrationHost(bus) }
        rule.onNodeWithText("old").assertDoesNotExist()
    }
}
