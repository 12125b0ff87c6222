package app.browser.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

class EventQueue(scope: CoroutineScope) {
    /**
     * Capacity Int.MAX_VALUE makes the channel effectively unbounded, so senders do not wait on
     * the loop.
     */
    val channel: Channel<suspend () -> Unit> = Channel(Int.MAX_VALUE)

    init {
        // The loop is started at construction and lives as long as the given scope; it runs the
        // queued writes one at a time, in order.
        scope.launch { for (event in channel) event() }
    }


}

/** Queues [event] without suspending (the channel is unbounded). */
fun <E> SendChannel<E>.submit(event: E) {
    trySend(event)
}
