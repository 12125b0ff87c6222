package app.browser

import app.cashback.model.PurchaseSetting

/** Whether the system offers the browser role ([available]) and whether this app holds it ([held]). */
data class DefaultBrowserStatus(
    val available: Boolean,
    val held: Boolean,
)

/** What the "make the default browser" task shows and whether a tap asks for the role. */
enum class DefaultBrowserState { Hidden, Unavailable, AwaitingServer, RequestRole, Completed }

/**
 * The state of a default-browser [task] under [role]: a completed task wins over the role state;
 * a held role means the server has yet to confirm; without the role on the device nothing can be
 * requested.
 */
fun defaultBrowserState(task: PurchaseSetting, role: DefaultBrowserStatus): DefaultBrowserState = when {
    task.status.equals("COMPLETED", ignoreCase = true) -> DefaultBrowserState.Completed
    !role.available -> DefaultBrowserState.Unavailable
    role.held -> DefaultBrowserState.AwaitingServer
    else -> DefaultBrowserState.RequestRole
}
