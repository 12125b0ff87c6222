/*
 * Renders the notification primer screen with the Compose test rule on Robolectric. It checks the
 * headline, the reminder text and the continue button, then counts how often the onContinue
 * callback runs.
 */
package notify

import androidx.compose.runtime.currentComposer
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ui4.PrimerScreens
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.composeHostRule

/** Job 41, the primer: the dialog MainContent shows explains the notifications; its button runs onContinue once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrimerDialogTest {
    private val compose = createComposeRule()

    /**
     * composeHostRule wraps the compose rule in a RuleChain, and JUnit applies that chain as the
     * rule.
     */
    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test
    fun primerShowsItsTextsAndContinueRunsTheCallback() {
        var continued = 0
        compose.setContent { PrimerScreens.showContinueScreen({ continued++ }, currentComposer, 0) }
        compose.onNodeWithText("Не пропускайте кэшбэк").assertExists()
        compose.onNodeWithText("Напоминания о ежедневном бонусе").assertExists()
        compose.onNodeWithText("Продолжить").performClick()
        // waitForIdle lets the click and any recomposition finish before the count is read.
        compose.waitForIdle()
        // The counter shows the callback ran exactly once for a single click.
        assertEquals(1, continued)
    }
}
