/*
 * Function object whose index selects what it does. Index 0 takes a role-request activity result
 * and sends RoleCheckRequested. Any other index casts the value to AnalyticsEvent and tracks it.
 */
package cashback.tasks.ui

import analytics.AnalyticsEvent
import androidx.activity.result.ActivityResult

internal class TasksCallback(
    private val viewModel: TasksViewModel,
    private val index: Int,
) : (Any) -> Unit {

    override operator fun invoke(value: Any) {
        when (index) {
            0 -> {
                // Result of the default browser role request
                value as ActivityResult
                viewModel.onEvent(RoleCheckRequested)
            }
            else -> viewModel.analytics.track(value as AnalyticsEvent)
        }
    }
}
