/*
 * Navigation route whose entryPoint defaults to "profile", encoded by
 * NotificationsRouteSerializer.
 */
package app.notifications2

import kotlinx.serialization.Serializable

@Serializable(with = NotificationsRouteSerializer::class)
data class NotificationsRoute(
    val entryPoint: String = "profile"
)
