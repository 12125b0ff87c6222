package app.celebration

import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Broadcasts celebration commands to whoever collects [eventFlow].
 */
class EventBus {
    /**
     * Replays the last 2 commands to each new collector; 5 more slots let tryEmit succeed without
     * suspending until 7 are pending.
     */
    private val events = MutableSharedFlow<EventCommand>(
        replay = 2,
        extraBufferCapacity = 5,
    )

    val eventFlow: SharedFlow<EventCommand> = events.asSharedFlow()

    fun celebrate(intensity: RefreshMode, toast: String?) {
        // Each call gets a fresh random id, so two identical celebrations stay distinct events.
        UUID.randomUUID().toString().let { eventId: String ->
            CelebrationEvent(id = eventId, intensity = intensity, toast = toast)
        }.let { event: CelebrationEvent ->
            Fire(event)
        }.let { enter: EventCommand ->
            // Non-suspending emit; the result is ignored.
            events.tryEmit(enter)
        }
    }

    /** Drops the replayed commands, so a host composed later does not play them again. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun clear() {
        events.resetReplayCache()
    }

}
