/*
 * Immutable record of a stopped assistant run, with its chat, prompt, page, reason and whether it
 * can be retried.
 */
package app.assistant2

import assistant.AssistantPage

data class InterruptedRun(
    val run: String,
    val chatId: String,
    val prompt: String,
    val page: AssistantPage?,
    val reason: String,
    val retryable: Boolean,
    val lastActivityAt: Long,
)
