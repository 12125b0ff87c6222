/*
 * Wraps a ChatViewModel with two operations. One is a list fetch bounded by a timeout that falls
 * back to an empty list. The other is a visibility handler that updates the session's flags and
 * saved state as the screen is shown or hidden. Both read and write the ChatViewModel's state
 * directly.
 */
package assistant2

import app.assistant2.ChatViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class AssistantFetcher(
    private val assistant: ChatViewModel,
    val kind: Int = 0,
) {
    /** The app-wide chat session this use case works on. */
    val repository: ChatViewModel get() = assistant


    suspend fun fetchListWithTimeout(type: String, id: String): List<*> {
        return try {
            // The limit is 8000 milliseconds. A slower fetch is cancelled and the caller gets an
            // empty list instead of an error.
            withTimeout(8_000L) {
                assistant.fetchItems(type, id)
            }
        } catch (e: TimeoutCancellationException) {
            emptyList<Any>()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList<Any>()
        }
    }

    fun onVisibilityChanged(isVisible: Boolean) {
        val state = assistant.state
        // The initialized flag simply mirrors visibility.
        assistant.initialized = isVisible
        if (!isVisible && state.value.streaming) {
            assistant.streamFailureReported = true
        }
        val run = state.value.run
        if (run != null) {
            assistant.publishMessage(run.copy(selection = null), null)
        }
        if (!isVisible && state.value.chat.messages.isNotEmpty()) {
            assistant.persistChat()
        }
        // A retry runs only when one is pending and no run id is currently set.
        if (isVisible && assistant.pendingRetry != null && assistant.runId == null) {
            assistant.retryInterrupted()
        }
    }
}
