/*
 * Drives TasksViewModel against a StandInCashback backend after sign-in. The ViewModel opens the
 * task named by the saved-state "kind" key, and a ClaimClicked event claims it. The test then
 * waits until the task reads COMPLETED and checks three results: the claimed reward, that no
 * message is shown, and a single task_completed event reported by the backend.
 */
package cashback

import androidx.lifecycle.SavedStateHandle
import app.api.ApiFactory
import app.context.ContextHolder
import app.core.ScrollerPosition
import app.lambdas.SessionStore as AssistantClient
import app.navigation.Navigator
import cashback.tasks.ui.ClaimClicked
import cashback.tasks.ui.TasksViewModel
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rewards.ClaimService
import rewards.SettingsProvider
import rewards.TaskRefresher

/** Job 17: the tasks screen's ViewModel in ServiceFactory2's form (SF2 20), over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TasksViewModelTest {
    /**
     * Each test gets its own backend instance, which tearDown closes after every test.
     */
    private val backend = StandInCashback("tasks")

    @After
    fun tearDown() = backend.close()

    @Test
    fun signedInUserClaimsTheDefaultBrowserRewardAndTheListReloads() {
        backend.signIn("buyer@example.com")
        val service = backend.service
        val vm = TasksViewModel(
            SavedStateHandle(mapOf("kind" to "DEFAULT_BROWSER")),
            SettingsProvider(service),
            TaskRefresher(service),
            ClaimService(service, 0),
            ApiFactory(ContextHolder(RuntimeEnvironment.getApplication(), 0.toByte())),
            AssistantClient(Navigator(), null, null, 16),
            ScrollerPosition(backend.sink),
        )
        // The route opens the task of its kind, as the hub's task tap passes it.
        fun browserTask() = vm.uiState.value.task
        // Claiming needs both the task and the account loaded, so the event is only fired once
        // backend.until sees both in uiState.
        backend.until { browserTask() != null && vm.uiState.value.data.account != null }
        vm.onEvent(ClaimClicked(browserTask()!!))
        // The wait needs busy to be false as well as the COMPLETED status, so the checks below run
        // after the claim's work has ended, not just when the status changes.
        backend.until { !vm.uiState.value.busy && browserTask()!!.status == "COMPLETED" }

        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 50 and 50.00 would not be equal.
        assertEquals(0, BigDecimal(50).compareTo(vm.uiState.value.claimedReward))
        assertEquals(null, vm.uiState.value.message)
        // Exactly one task_completed event is expected. Its kind is lower case although the route
        // passed DEFAULT_BROWSER, and its amount is the Double 50.0.
        assertEquals(
            listOf(mapOf<String, Any>("kind" to "default_browser", "amount" to 50.0)),
            backend.eventsNamed("task_completed").map { it.parameters },
        )
    }
}
