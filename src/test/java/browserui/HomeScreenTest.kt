package browserui

import testing.composeHostRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import app.home.AddressSubmitted
import app.home.MainScreen
import app.home.MainUiState
import app.home.TabsClicked
import app.home.UiEvent
import app.home.emptyQuery
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen (job 3): tab count, recent searches, and the address bar's submit (keyboard Go or the go button). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeScreenTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test
    fun submitSendsTheTrimmedAddressAndBlankSendsNothing() {
        val events = ArrayList<UiEvent>()
        val state = MainUiState("", 3, false, null, false, emptyQuery(), listOf("чайник"), null, null, null)
        compose.setContent { MainScreen.content(state, true) { events += it } }

        compose.onNodeWithText("3").assertExists()
        compose.onNodeWithTag("browserAddressField").performImeAction()
        compose.onNodeWithTag("browserAddressField").performTextInput("  ozon.ru ")
        compose.onNodeWithTag("browserAddressField").performImeAction()
        compose.onNodeWithContentDescription("Перейти").performClick()
        compose.onNodeWithText("чайник").performClick()
        compose.onNodeWithContentDescription("tabs").performClick()
        assertEquals(listOf(AddressSubmitted("ozon.ru"), AddressSubmitted("ozon.ru"), AddressSubmitted("чайник"), TabsClicked), events)
    }
}
