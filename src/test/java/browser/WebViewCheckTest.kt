/*
 * Sends thirteen results to WebViewCheckViewModel and checks that only the newest twelve remain,
 * oldest first, then that a dismiss event emits GoBack on the Navigator.
 */
package browser

import app.navigation.GoBack
import app.navigation.Navigator
import app.webcheck.DismissEvent
import app.webcheck.ResultReceived
import app.webcheck.WebViewCheckViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 14: the WebView check screen's results and its close. */
class WebViewCheckTest {
    @Test
    fun keepsTheNewestTwelveResultsAndClosesThroughTheNavigator() = runBlocking {
        val navigator = Navigator()
        val vm = WebViewCheckViewModel(navigator)
        (1..13).forEach { vm.onEvent(ResultReceived("main: line $it · appassets.androidplatform.net")) }
        val results = vm.uiState.value.results
        assertEquals(12, results.size)
        assertEquals("main: line 2 · appassets.androidplatform.net", results.first())
        assertEquals("main: line 13 · appassets.androidplatform.net", results.last())
        vm.onEvent(DismissEvent)
        // first() suspends until the navigator has emitted.
        assertEquals(GoBack, navigator.eventFlow.first())
    }
}
