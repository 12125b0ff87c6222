/*
 * Returns the chat session to an empty Chat. It drops the pending retry and title, cancels the
 * report, title, stream and reply jobs and the current run's job group, and launches a sync.
 */
package assistant2

import app.assistant2.ChatViewModel
import assistant.Chat
import kotlinx.coroutines.launch

class AssistantReset(
    private val assistant: ChatViewModel,
    val kind: Int = 0,
) {
    /** The app-wide chat session this use case works on. */
    val session: ChatViewModel get() = assistant


    fun reset() {
        assistant.pendingRetry = null
        assistant.reportJob?.cancel()
        assistant.titleJob?.cancel()
        assistant.pendingTitle = null
        assistant.syncJob = assistant.scope.launch {
            assistant.sync()
        }
        assistant.streamJob?.cancel()
        assistant.replyJob?.cancel()
        // Cancels every job registered under the current run id before that id is cleared.
        assistant.runId?.also(assistant.jobRegistry::cancelGroup)
        assistant.runId = null
        assistant.setChat(Chat())
        assistant.chats.reset()
    }
}
