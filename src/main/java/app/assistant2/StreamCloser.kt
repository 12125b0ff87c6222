/*
 * Closes a named stream by mode: mode 0 clears the tab's local messages, while any other mode asks
 * the server to stop the run and reports a failed stop as an event.
 */
package app.assistant2

class StreamCloser(
    private val server: ChatViewModel,
    private val name: String,
    private val mode: Int,
) {
    suspend operator fun invoke() {
        if (mode == 0) {
            // Waiting for any running sync first means the clear is not overtaken by it.
            server.syncJob?.join()
            server.tabChats.clearMessages(name)
        } else {
            try { server.api.stopRun(name) }
            catch (e: Exception) {
                if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                server.events.trySend(("\u041f\u043e\u0442\u043e\u043a \u0437\u0430\u043a\u0440\u044b\u0442. \u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443"))
            }
        }
    }
}
