/*
 * Drives PermissionPromptViewModel through one pass of the notification prompt. The screen is
 * shown, the button asks for the system permission, and the answer comes back refused. After that,
 * the button opens the system settings. The test reads status through state and one-off commands
 * through eventFlow. Every step sends an analytics event to the recording sink, and those events
 * are checked in order at the end.
 */
package notify

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.app.NotificationManager
import android.content.Context
import app.api.ApiFactory
import app.library.MultiRoleHolder
import app.navigation.Navigator
import app.navigation.NavigatorHolder
import app.notify.NotificationStatus
import app.shell.support.TaggedHolder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import notifications.ActionClicked
import notifications.NotificationLogger
import notifications.NotificationPermission
import notifications.OpenSystemSettings
import notifications.PermissionPromptViewModel
import notifications.PermissionResultReceived
import notifications.RequestPermission
import notifications.ShownEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 41: the notification settings screen's ViewModel, built as ServiceFactory2 index 13 builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PermissionPromptTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<AnalyticsEvent>()
    private val sink = object : AnalyticsSink {
        override fun trackEvent(event: AnalyticsEvent) {
            events += event
        }
    }

    @Test
    fun systemPromptIsAskedOnceThenTheSettingsAreOpened() = runBlocking {
        // Turning notifications off before the view model is built makes its first status
        // NOT_REQUESTED.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val viewModel = PermissionPromptViewModel(
            NotificationPermission(TaggedHolder(9, context)),
            ApiFactory(TaggedHolder(9, context)),
            MultiRoleHolder(14, null),
            NotificationLogger(sink, 0),
            NavigatorHolder(Navigator(), 0),
        )
        assertEquals(NotificationStatus.NOT_REQUESTED, viewModel.state.value.status)
        // The entry point given here is reused later: the answered event also reports "profile".
        viewModel.onEvent(ShownEvent("profile"))
        viewModel.onEvent(ActionClicked)
        // first() suspends until eventFlow emits, and runBlocking keeps the test waiting for it.
        assertEquals(RequestPermission, viewModel.eventFlow.first())

        // Refused in the system prompt: from now on the button leads to the system settings.
        viewModel.onEvent(PermissionResultReceived)
        assertEquals(NotificationStatus.DENIED, viewModel.state.value.status)
        viewModel.onEvent(ActionClicked)
        assertEquals(OpenSystemSettings, viewModel.eventFlow.first())
        // Each tap event records the status at the moment of the tap: not_requested for the first
        // tap, denied for the second.
        assertEquals(
            listOf(
                "notification_settings_viewed" to mapOf<String, Any>("status" to "not_requested", "entry_point" to "profile"),
                "notification_settings_action_tapped" to mapOf<String, Any>("action" to "enable", "status" to "not_requested"),
                "notification_permission_answered" to mapOf<String, Any>("status" to "denied", "entry_point" to "profile"),
                "notification_settings_action_tapped" to mapOf<String, Any>("action" to "open_system_settings", "status" to "denied"),
            ),
            events.map { it.name.value to it.parameters },
        )
    }
}
