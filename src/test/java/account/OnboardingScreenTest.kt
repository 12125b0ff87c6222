/*
 * Renders OnboardingContent directly with a not-finished state, records every event it sends
 * through its callback, and moves through the pages by their visible texts. One test pages forward
 * with the next button and starts from the last page. The other skips from the first page.
 */
package account

import testing.composeHostRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.onboarding2.OnboardingContent
import app.onboarding2.OnboardingEvent
import app.onboarding2.OnboardingUiState
import app.onboarding2.PageViewed
import app.onboarding2.StepFinished
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding screen (job 30): three pages, next moves on, start on the last page finishes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OnboardingScreenTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test
    fun nextThroughThePagesThenStart() {
        val events = mutableListOf<OnboardingEvent>()
        // The lambda collects events in order, so the final assertion checks both event kinds and
        // their sequence.
        compose.setContent { OnboardingContent(OnboardingUiState(false)) { events += it } }
        compose.onNodeWithText("Кэшбэк за покупки").assertExists()
        compose.onNodeWithText("Далее").performClick()
        // waitForIdle lets the page change settle before the next page's title is looked up.
        compose.waitForIdle()
        compose.onNodeWithText("Помощник с ИИ").assertExists()
        compose.onNodeWithText("Далее").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Задания и бонусы").assertExists()
        // The last page has no skip; its button starts the app.
        compose.onNodeWithText("Пропустить").assertDoesNotExist()
        compose.onNodeWithText("Начать").performClick()
        compose.waitForIdle()
        // Each shown page, the first one included, sends PageViewed with its index, and finishing
        // sends the page index and whether the page was skipped.
        assertEquals(listOf(PageViewed(0), PageViewed(1), PageViewed(2), StepFinished(2, false)), events)
    }

    @Test
    fun skipFinishesAtTheShownPage() {
        val events = mutableListOf<OnboardingEvent>()
        compose.setContent { OnboardingContent(OnboardingUiState(false)) { events += it } }
        compose.onNodeWithText("Пропустить").performClick()
        compose.waitForIdle()
        assertEquals(listOf(PageViewed(0), StepFinished(0, true)), events)
    }
}
