package app.webview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class EventPump(
    scope: CoroutineScope,
) {
    /**
     * A conflated channel keeps only the newest unread event; a burst of events reaches the loop
     * as the last one.
     */
    val events = Channel<PageEvent>(Channel.CONFLATED)

    init {
        val dispatcher = Dispatchers.IO
        // Each event flushes the WebView cookies to storage.
        val onEvent: suspend (PageEvent) -> Unit = { (CookieFlushAction(1, null) as suspend () -> Unit).invoke() }
        val onError: (Throwable) -> Unit = { }
        // Handles the latest pending event off the main thread
        scope.launch(dispatcher) {
            for (event in events) {
                // A failing handler is caught so the loop keeps draining later events.
                runCatching { onEvent(event) }.onFailure(onError)
            }
        }
    }
}
