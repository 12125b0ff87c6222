/*
 * Holds one celebration's id, its RefreshMode intensity and an optional toast text.
 */
package app.celebration

data class CelebrationEvent(
    val id: String,
    val intensity: RefreshMode,
    val toast: String?,
)
