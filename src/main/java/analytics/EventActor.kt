package analytics

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds tracker calls until the tracker starts: when the first user id arrives ([setUserId]) or
 * when the queue is flushed without one ([startIfWaiting]). On start [onStart] runs first, then
 * the queued calls in order; afterwards calls run at once. Listeners get each user id set.
 */
class EventActor(private val onStart: () -> Unit) {
    private val queue = ArrayDeque<() -> Unit>()
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()
    private var started = false

    fun addListener(listener: (String) -> Unit) {
        listeners += listener
    }

    @Synchronized
    fun send(action: () -> Unit) {
        if (started) action() else queue.addLast(action)
    }

    /** Puts [action] ahead of everything queued; once started it simply runs. */
    @Synchronized
    fun enqueueFirst(action: () -> Unit) {
        if (started) action() else queue.addFirst(action)
    }

    @Synchronized
    fun setUserId(userId: String) {
        listeners.forEach { it(userId) }
        start()
    }

    @Synchronized
    fun startIfWaiting() {
        start()
    }

    private fun start() {
        if (started) return
        started = true
        // A failing start request or queued call does not keep the rest of the queue back.
        runCatching(onStart)
        while (queue.isNotEmpty()) {
            runCatching(queue.removeFirst())
        }
    }
}
