package purchases

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The purchase congratulations waiting to be shown, oldest first; [current] is the one on screen
 * (the head of [queue]). Writers lock on this object while they rebuild the queue.
 */
class PendingPurchaseQueue {
    val queue = ArrayDeque<PurchaseCongrats>()

    /** The queue as the purchase handler appends to it. */
    val items: MutableList<PurchaseCongrats> get() = queue

    val current = MutableStateFlow<PurchaseCongrats?>(null)

    /** Shows the head of the queue after a change. */
    fun updateState() {
        current.value = synchronized(this) { queue.firstOrNull() }
    }
}
