package app.celebration

/**
 * Command to play the celebration described by [event].
 */
data class Fire(val event: CelebrationEvent) : EventCommand
