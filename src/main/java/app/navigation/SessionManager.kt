package app.navigation

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * The incoming-link bus: links from notification taps and app links are posted here by the
 * activity and handed to the navigation host, which opens each one once.
 */
class SessionManager {
    /**
     * Buffered so a link posted before the host starts collecting (a cold start from a
     * notification) is kept until it is read.
     */
    private val links = Channel<Any>(capacity = Channel.BUFFERED)

    val events: Flow<Any> = links.receiveAsFlow()

    fun post(link: Any) {
        links.trySend(link)
    }
}
