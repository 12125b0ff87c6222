package app.celebration

/**
 * A command sent through [EventBus] to the celebration host.
 */
sealed interface EventCommand
