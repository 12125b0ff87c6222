/*
 * Event asking to retry a run; the run id may be null.
 */
package app.assistant3

data class RetryClicked(val runId: String?) : AssistantEvent
